package org.priledor.dmp.store.manager;

import java.util.HashMap;
import java.util.HashSet;

import org.priledor.beans.notification.IdentifiableChangeEvent;
import org.priledor.dmp.beans.DmpIDUtils;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.change.impl.ChangeSetImpl;
import org.priledor.store.managers.ChangeManager;

/**
 * A <code>ChangeManager</code> implementation that tracks data changes in DMP
 * according to the changes summarized by the 
 * {@link org.priledor.beans.notification.IdentifiableChangeEvent 
 * IdentifiableChangeEvent}s that are {@link #notifyChangeEvent(IdentifiableChangeEvent) sent} 
 * in. The way to perform such tracking is by mapping the identifiable beans of the 
 * events to the corresponding container id that ancestorizes them. Container ids are built by
 * {@link DmpIDUtils}. 
 *
 */
public class DmpChangeManager implements ChangeManager {

	/**
	 * Container-level sets: each holds container ids only, and an id added here is never also
	 * placed in updates by a later event.
	 */
	private final HashSet<String> additions;
	private final HashSet<String> deletions;
	private final HashSet<String> updates;
	
	/**
	 * Per-container detail, keyed by container id; each set holds the container id and the ids of
	 * beans inside it.
	 */
	private final HashMap<String, ChangeSetImpl<String>> itemMap;
	
	private final String rootContext;
	
	
	/**
	 * Constructs a <code>DmpChangeManager</code> with the provided id as the
	 * root change context. Saving or discarding the root context clears
	 * all tracked changes.
	 * @param rootContext the root context of this change manager
	 */
	public DmpChangeManager(String rootContext) {
		this.rootContext = rootContext;
		this.additions = new HashSet<String>();
		this.deletions = new HashSet<String>();
		this.updates = new HashSet<String>();
		this.itemMap = new HashMap<String, ChangeSetImpl<String>>();
	}

	/**
	 * Tracks the changes based on the specifications of the provided event.
	 * Changes are not placed into a queue when they are sent. Rather,
	 * they are optimized based on their type. For example, delete events
	 * for additions that have been previously accepted by this manager are not 
	 * queued and instead are <i>discarded</i>.
	 *  
	 * 
	 */
	@Override
	public void notifyChangeEvent(IdentifiableChangeEvent icEvent) {
		
		String beanID = icEvent.getBean().getPrimaryIdentifier();
		String containerID = DmpIDUtils.getContainerID(beanID);
		// A missing entry starts as an empty set and is stored back at the end, so every event
		// leaves an entry for its container.
		ChangeSetImpl<String> itemSet = this.itemMap.get(containerID);
		if (itemSet == null)
			itemSet = new ChangeSetImpl<String>();
		
		// Only beans that are not containers themselves take this branch; the container itself is
		// handled by the second switch below.
		if(!containerID.equals(beanID)) { 
			//the bean is not a container itself, so its container is marked
			//as updated unless it was added
			if (!itemSet.getAdditions().contains(containerID))
				itemSet.addUpdate(containerID);
			
			switch(icEvent.getType()) {
			case UPDATE: {
				if (!itemSet.getAdditions().contains(beanID))
					itemSet.addUpdate(beanID);
			}break;
			case CREATE: {
				itemSet.addAddition(beanID);
			}break;
			case DELETE: {
				// Deleting a bean added since the last save cancels both out, so nothing about it
				// is left to save.
				if (itemSet.getAdditions().contains(beanID))
					itemSet.getAdditions().remove(beanID);
				else if (itemSet.getUpdates().contains(beanID)) {
					itemSet.getUpdates().remove(beanID);
					itemSet.addDeletion(beanID);
				}
				else
					itemSet.addDeletion(beanID);
			}break;
			
			}
		}
		// CREATE and DELETE fall through on purpose when the bean is not a container, so the
		// container is then marked as updated by the UPDATE case.
		switch(icEvent.getType()) {
		case CREATE : {
			if (beanID.equals(containerID)) {
				this.additions.add(containerID);
				itemSet.addAddition(containerID);
				break;
			}
		}
		case DELETE : {
			if (beanID.equals(containerID)) {
				// Same folding as for beans: add then delete leaves nothing, not even the beans
				// added inside the container; update then delete leaves only the deletion.
				if(this.additions.contains(containerID)) {
					this.additions.remove(containerID);
					itemSet = new ChangeSetImpl<String>();
				}
				else if (this.updates.contains(containerID)) {
					this.updates.remove(containerID);
					itemSet.getUpdates().remove(containerID);
					this.deletions.add(containerID);
					itemSet.addDeletion(containerID);
				}
				else {
					this.deletions.add(containerID);
					itemSet.addDeletion(containerID);
				}
				break;
			}
		}
		case UPDATE : {
			if (!this.additions.contains(containerID)) {
				itemSet.addUpdate(containerID);
				this.updates.add(containerID);
			}
		}break;
		
		}
		
		
		// Written back even when the entry already existed, which also covers a set created just
		// above.
		this.itemMap.put(containerID, itemSet);
	}

	@Override
	public ChangeSet<String> getUnsavedChanges() {
		// A new set each call, so callers get a snapshot of the container-level changes rather
		// than the live sets.
		ChangeSetImpl<String> retVal = new ChangeSetImpl<String>();
		retVal.addAdditions(this.additions);
		retVal.addDeletions(this.deletions);
		retVal.addUpdates(this.updates);
		return retVal;
	}

	@Override
	public void notifySave(String id) {
		// The root context stands for everything; any other id is treated as a single container id
		// and only its own entries are dropped.
		if(id.equals(this.rootContext)) {
			this.additions.clear();
			this.deletions.clear();
			this.updates.clear();
			this.itemMap.clear();
		}else {
			this.additions.remove(id);
			this.deletions.remove(id);
			this.updates.remove(id);
			this.itemMap.remove(id);
		}
	}

	@Override
	public void notifyDiscard(String id) {
		if(id.equals(this.rootContext)) {
			this.additions.clear();
			this.deletions.clear();
			this.updates.clear();
			this.itemMap.clear();
		}else {
			this.additions.remove(id);
			this.deletions.remove(id);
			this.updates.remove(id);
			this.itemMap.remove(id);
		}
		
	}

	@Override
	public ChangeSet<String> getSaveSet(String id) {
		ChangeSetImpl<String> retVal = new ChangeSetImpl<String>();
		if(id.equals(this.rootContext)) {
			retVal.addAdditions(this.additions);
			retVal.addDeletions(this.deletions);
			retVal.addUpdates(this.updates);
		}
		else if (this.deletions.contains(id))
			retVal.addDeletion(id);
		else if (this.additions.contains(id))
			retVal.addAddition(id);
		else if (this.updates.contains(id))
			retVal.addUpdate(id);
		
		return retVal;
	}

	@Override
	public ChangeSet<String> getDiscardSet(String id) {
		// Discarding covers exactly the same items as saving.
		return getSaveSet(id);
	}

	@Override
	public ChangeSet<String> getAllSaveItems(String id) {
		// For the root, the detail sets of all containers are merged; for any other id the stored
		// set is returned as is, or null if the container has no tracked changes.
		if (id.equals(this.rootContext)) {
			ChangeSetImpl<String> change = new ChangeSetImpl<String>();
			for (ChangeSetImpl<String> set : this.itemMap.values()) {
				change.addAdditions(set.getAdditions());
				change.addDeletions(set.getDeletions());
				change.addUpdates(set.getUpdates());
			}
			return change;
		}
		else
			return this.itemMap.get(id);
	}

	@Override
	public ChangeSet<String> getAllDiscardItems(String id) {
		return getAllSaveItems(id);
	}

}
