/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.change.impl;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.priledor.store.change.ChangeSet;

/**
 * A change set over sets that keep the order items were added in.
 */
public class ChangeSetImpl<T> implements ChangeSet<T> {
	private final Set<T> additions = new LinkedHashSet<T>();
	private final Set<T> deletions = new LinkedHashSet<T>();
	private final Set<T> updates = new LinkedHashSet<T>();

	public Set<T> getAdditions() {
		return additions;
	}

	public Set<T> getDeletions() {
		return deletions;
	}

	public Set<T> getUpdates() {
		return updates;
	}

	public void addAddition(T item) {
		additions.add(item);
	}

	public void addDeletion(T item) {
		deletions.add(item);
	}

	public void addUpdate(T item) {
		updates.add(item);
	}

	public void addAdditions(Collection<? extends T> items) {
		additions.addAll(items);
	}

	public void addDeletions(Collection<? extends T> items) {
		deletions.addAll(items);
	}

	public void addUpdates(Collection<? extends T> items) {
		updates.addAll(items);
	}
}
