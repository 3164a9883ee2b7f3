/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.deserialization;

import org.priledor.beans.IdentifiableBean;

/**
 * Turns a source into a bean: the implementation constructor builds it, then the populator fills
 * it.
 */
public interface MutableDeserializer<S> {
	<B extends IdentifiableBean> B deserialize(Class<B> beanClass, S source);

	void setImplementationConstructor(ImplementationConstructor<S> implementationConstructor);

	void setPopulator(Populator<S> populator);
}
