/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.cache;

import org.priledor.beans.IdentifiableBean;

/**
 * Beans already loaded, by primary identifier.
 */
public interface BeanCache {
	/**
	 * Adds the bean, replacing any cached bean with the same id.
	 */
	void add(IdentifiableBean bean);

	/**
	 * @return the cached bean, or null when there is none
	 */
	IdentifiableBean get(String id);

	boolean contains(String id);

	/**
	 * Removes the cached bean with the bean's id.
	 */
	void remove(IdentifiableBean bean);
}
