/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.repository.notification;

/**
 * Items a repository wrote or deleted in one operation.
 */
public interface SaveEvent {
	/**
	 * @return the handle the operation returned to its caller
	 */
	String getHandle();

	/**
	 * @return the ids of the items written or deleted
	 */
	String[] getIds();

	/**
	 * @return {@link System#nanoTime()} when the event was made, after the items were written
	 */
	long getNanoTime();
}
