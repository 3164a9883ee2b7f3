/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.impl;

import java.util.Calendar;

/**
 * Base of versioned beans: version, version date and validity period. The init setters are for
 * deserialization and record no change.
 */
public abstract class VersionableBeanImpl extends NamableBeanImpl {
	private String version;
	private Calendar versionDate;
	private Calendar validFrom;
	private Calendar validTo;

	protected VersionableBeanImpl(String primaryIdentifier, String containerIdentifier, MutableBeanInitializer beanInitializer) {
		super(primaryIdentifier, containerIdentifier, beanInitializer);
	}

	public void initSetVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}

	public void initSetVersionDate(Calendar versionDate) {
		this.versionDate = versionDate;
	}

	public Calendar getVersionDate() {
		return versionDate;
	}

	public boolean isSetVersionDate() {
		return versionDate != null;
	}

	public Calendar getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Calendar validFrom) {
		this.validFrom = validFrom;
		setterCalled();
	}

	public boolean isSetValidFrom() {
		return validFrom != null;
	}

	public Calendar getValidTo() {
		return validTo;
	}

	public void setValidTo(Calendar validTo) {
		this.validTo = validTo;
		setterCalled();
	}

	public boolean isSetValidTo() {
		return validTo != null;
	}
}
