/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.managers;

import org.priledor.store.access.LockInformation;
import org.priledor.store.exceptions.ExistingLockException;
import org.priledor.store.exceptions.StoreException;

/**
 * Locks on items, as seen from a client: the locks it holds and the locks the repository knows.
 */
public interface LocalLockManager {
	/**
	 * @return the locks this client holds
	 */
	LockInformation[] getLocks();

	LockInformation getLockInformation(String id);

	LockInformation requestLock(String id) throws ExistingLockException, StoreException;

	void releaseLock(String id) throws StoreException;

	/**
	 * @return every lock the repository knows, whoever holds it
	 */
	LockInformation[] getRepositoryLocks();
}
