/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.access.impl;

import java.util.Calendar;

import org.priledor.store.access.LockInformation;
import org.priledor.store.xml.xmlbeans.lock.LockInformationType;

/**
 * Lock information read from its XML form. It keeps its own copy as a plain lock information
 * element (so a lock validity given to it loses its validity flag) and hands that copy out. A lock
 * without a locked flag counts as locked.
 */
public class XmlLockInformation implements LockInformation {
	private final LockInformationType lockXml;

	public XmlLockInformation(LockInformationType lockInformation) {
		lockXml = LockInformationType.Factory.newInstance();
		if (lockInformation.getItemID() != null) {
			lockXml.setItemID(lockInformation.getItemID());
		}
		if (lockInformation.getUser() != null) {
			lockXml.setUser(lockInformation.getUser());
		}
		if (lockInformation.isSetExpirationTime()) {
			lockXml.setExpirationTime(lockInformation.getExpirationTime());
		}
		if (lockInformation.isSetLockId()) {
			lockXml.setLockId(lockInformation.getLockId());
		}
		if (lockInformation.isSetLocked()) {
			lockXml.setLocked(lockInformation.getLocked());
		}
	}

	public LockInformationType getLockXml() {
		return lockXml;
	}

	public String getPrimaryIdentifier() {
		return lockXml.getItemID();
	}

	public String getUserId() {
		return lockXml.getUser() != null ? lockXml.getUser().getId() : null;
	}

	public String getLockId() {
		return lockXml.isSetLockId() ? lockXml.getLockId() : null;
	}

	public boolean isLocked() {
		return !lockXml.isSetLocked() || lockXml.getLocked();
	}

	public boolean hasExpirationTime() {
		return lockXml.isSetExpirationTime();
	}

	public Calendar getExpirationTime() {
		return lockXml.isSetExpirationTime() ? lockXml.getExpirationTime() : null;
	}
}
