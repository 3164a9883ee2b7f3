/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog;

import org.priledor.beans.notification.ChangeEvent;
import org.priledor.store.access.LockInformation;

/**
 * A catalog entry as seen from a client workspace: with this client's change and lock.
 */
public interface ClientWorkspaceNode extends WorkspaceNode {
	/**
	 * @return how this client changed the item and has not committed yet (created, updated,
	 *         deleted), or null when it did not change it
	 */
	ChangeEvent.Type getLocalChange();

	/**
	 * @return the lock this client holds on the item, or null when it holds none
	 */
	LockInformation getLockInformation();
}
