/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans;

/**
 * A bean with a primary identifier, held in a container bean (itself, for a container).
 */
public interface IdentifiableBean {
	String getPrimaryIdentifier();

	String getContainerIdentifier();

	/**
	 * @return the bean interface this bean implements, e.g. the plan bean interface
	 */
	Class<? extends IdentifiableBean> getBeanType();
}
