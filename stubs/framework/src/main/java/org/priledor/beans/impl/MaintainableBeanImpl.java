/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.impl;

/**
 * Base of maintainable beans, which are their own containers.
 */
public abstract class MaintainableBeanImpl extends VersionableBeanImpl {
	protected MaintainableBeanImpl(String primaryIdentifier, MutableBeanInitializer beanInitializer) {
		super(primaryIdentifier, primaryIdentifier, beanInitializer);
	}
}
