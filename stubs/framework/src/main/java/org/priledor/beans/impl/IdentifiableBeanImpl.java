/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.impl;

import org.priledor.beans.IdentifiableBean;

/**
 * Base of bean implementations: identifier, container identifier and the initializer that built
 * the bean.
 */
public abstract class IdentifiableBeanImpl implements IdentifiableBean {
	private final String primaryIdentifier;
	private final String containerIdentifier;
	private final MutableBeanInitializer beanInitializer;

	protected IdentifiableBeanImpl(String primaryIdentifier, String containerIdentifier, MutableBeanInitializer beanInitializer) {
		this.primaryIdentifier = primaryIdentifier;
		this.containerIdentifier = containerIdentifier;
		this.beanInitializer = beanInitializer;
	}

	public String getPrimaryIdentifier() {
		return primaryIdentifier;
	}

	public String getContainerIdentifier() {
		return containerIdentifier;
	}

	protected MutableBeanInitializer getBeanInitializer() {
		return beanInitializer;
	}

	/**
	 * @return true while the bean's initializer fills it; changes made then are not reported
	 */
	protected boolean isInitializing() {
		return beanInitializer != null && beanInitializer.isInitializing();
	}

	/**
	 * Called after a setter changed the bean outside initialization; subclasses that belong to a
	 * workspace report the change there.
	 */
	protected void changed() {
	}

	protected void setterCalled() {
		if (!isInitializing()) {
			changed();
		}
	}
}
