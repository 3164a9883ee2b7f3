/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.change;

import java.util.Set;

/**
 * Items added, deleted and updated. The sets returned are the change set's own, so changing them
 * changes the change set.
 */
public interface ChangeSet<T> {
	Set<T> getAdditions();

	Set<T> getDeletions();

	Set<T> getUpdates();
}
