/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.cache;

/**
 * A cache that may let go of beans, except those locked: a locked bean (a container with unsaved
 * changes) stays until it is unlocked or removed.
 */
public interface LockingBeanCache extends BeanCache {
	/**
	 * @return false when no bean with that id is cached, so none was locked
	 */
	boolean lock(String id);

	void unlock(String id);

	boolean isLocked(String id);

	/**
	 * Removes the container and every cached bean whose container identifier is that id, locked
	 * or not.
	 */
	void removeContainer(String containerId);
}
