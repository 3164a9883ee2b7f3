/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.access;

import java.util.Calendar;

/**
 * A lock on one item: who holds it, whether it is in force and until when.
 */
public interface LockInformation {
	/**
	 * @return the id of the locked item
	 */
	String getPrimaryIdentifier();

	/**
	 * @return the id of the user holding the lock, or null when not known
	 */
	String getUserId();

	/**
	 * @return the id the repository gave the lock, or null when it gave none
	 */
	String getLockId();

	boolean isLocked();

	boolean hasExpirationTime();

	/**
	 * @return when the lock ends, or null when it does not end
	 */
	Calendar getExpirationTime();
}
