/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.repository.notification;

/**
 * Told about each operation that wrote or deleted items of a repository.
 */
public interface SaveListener {
	void saveCompleted(SaveEvent event);
}
