/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.managers;

import org.priledor.beans.notification.IdentifiableChangeEvent;
import org.priledor.store.change.ChangeSet;

/**
 * Tracks the changes beans report until they are saved or discarded. The id given to the save and
 * discard methods names a save context: one item, or a context that stands for several.
 */
public interface ChangeManager {
	void notifyChangeEvent(IdentifiableChangeEvent event);

	/**
	 * @return all changes not saved yet
	 */
	ChangeSet<String> getUnsavedChanges();

	/**
	 * The changes of the context were saved and are no longer tracked.
	 */
	void notifySave(String id);

	/**
	 * The changes of the context were dropped and are no longer tracked.
	 */
	void notifyDiscard(String id);

	/**
	 * @return the items a save of the context writes
	 */
	ChangeSet<String> getSaveSet(String id);

	/**
	 * @return the items a discard of the context drops
	 */
	ChangeSet<String> getDiscardSet(String id);

	/**
	 * @return every changed item a save of the context covers, nested ones included
	 */
	ChangeSet<String> getAllSaveItems(String id);

	/**
	 * @return every changed item a discard of the context covers, nested ones included
	 */
	ChangeSet<String> getAllDiscardItems(String id);
}
