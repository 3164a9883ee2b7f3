/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.deserialization;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.impl.IdentifiableBeanImpl;

/**
 * Builds the empty bean implementation that matches a source.
 */
public interface ImplementationConstructor<S> {
	IdentifiableBeanImpl constructImplementation(Class<? extends IdentifiableBean> beanClass, S source);
}
