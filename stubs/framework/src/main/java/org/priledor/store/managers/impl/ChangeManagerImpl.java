/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.managers.impl;

import org.priledor.beans.notification.IdentifiableChangeEvent;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.change.impl.ChangeSetImpl;
import org.priledor.store.managers.ChangeManager;

/**
 * Tracks changes per bean id, each bean being its own save context. Events are folded as they
 * arrive: a bean created and then deleted leaves nothing, an update after a creation stays a
 * creation, a deletion replaces an update, and a creation after a deletion is an update.
 */
public class ChangeManagerImpl implements ChangeManager {
	private final ChangeSetImpl<String> changes = new ChangeSetImpl<String>();

	public synchronized void notifyChangeEvent(IdentifiableChangeEvent event) {
		String id = event.getBean().getPrimaryIdentifier();
		switch (event.getType()) {
		case CREATE:
			if (changes.getDeletions().remove(id)) {
				changes.addUpdate(id);
			} else {
				changes.addAddition(id);
			}
			break;
		case UPDATE:
			if (!changes.getAdditions().contains(id)) {
				changes.addUpdate(id);
			}
			break;
		case DELETE:
			if (!changes.getAdditions().remove(id)) {
				changes.getUpdates().remove(id);
				changes.addDeletion(id);
			}
			break;
		}
	}

	public synchronized ChangeSet<String> getUnsavedChanges() {
		ChangeSetImpl<String> copy = new ChangeSetImpl<String>();
		copy.addAdditions(changes.getAdditions());
		copy.addDeletions(changes.getDeletions());
		copy.addUpdates(changes.getUpdates());
		return copy;
	}

	public synchronized void notifySave(String id) {
		forget(id);
	}

	public synchronized void notifyDiscard(String id) {
		forget(id);
	}

	public synchronized ChangeSet<String> getSaveSet(String id) {
		ChangeSetImpl<String> set = new ChangeSetImpl<String>();
		if (changes.getAdditions().contains(id)) {
			set.addAddition(id);
		} else if (changes.getDeletions().contains(id)) {
			set.addDeletion(id);
		} else if (changes.getUpdates().contains(id)) {
			set.addUpdate(id);
		}
		return set;
	}

	public ChangeSet<String> getDiscardSet(String id) {
		return getSaveSet(id);
	}

	public ChangeSet<String> getAllSaveItems(String id) {
		return getSaveSet(id);
	}

	public ChangeSet<String> getAllDiscardItems(String id) {
		return getSaveSet(id);
	}

	private void forget(String id) {
		changes.getAdditions().remove(id);
		changes.getDeletions().remove(id);
		changes.getUpdates().remove(id);
	}
}
