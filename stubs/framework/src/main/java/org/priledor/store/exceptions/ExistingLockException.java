/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.exceptions;

import org.priledor.store.access.LockInformation;

/**
 * A lock was asked for an item someone else holds a lock on.
 */
public class ExistingLockException extends StoreException {
	private static final long serialVersionUID = 1L;

	private final LockInformation lockInformation;

	public ExistingLockException(LockInformation lockInformation) {
		super("Item (" + lockInformation.getPrimaryIdentifier() + ") is already locked"
				+ (lockInformation.getUserId() != null ? " by " + lockInformation.getUserId() : "") + ".");
		this.lockInformation = lockInformation;
	}

	/**
	 * @return the lock that is in the way
	 */
	public LockInformation getLockInformation() {
		return lockInformation;
	}
}
