/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.deserialization.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.deserialization.ImplementationConstructor;
import org.priledor.beans.deserialization.MutableDeserializer;
import org.priledor.beans.deserialization.Populator;
import org.priledor.beans.impl.IdentifiableBeanImpl;
import org.priledor.beans.impl.MutableBeanInitializer;

/**
 * Deserializes with an implementation constructor and a populator. While it does so it reports
 * itself as initializing, so the beans it fills record no change.
 */
public class MutableDeserializerImpl<S> implements MutableDeserializer<S>, MutableBeanInitializer {
	private ImplementationConstructor<S> implementationConstructor;
	private Populator<S> populator;
	private int depth;

	public synchronized <B extends IdentifiableBean> B deserialize(Class<B> beanClass, S source) {
		depth++;
		try {
			IdentifiableBeanImpl bean = implementationConstructor.constructImplementation(beanClass, source);
			populator.populate(bean, source);
			return beanClass.cast(bean);
		} finally {
			depth--;
		}
	}

	public boolean isInitializing() {
		return depth > 0;
	}

	public void setImplementationConstructor(ImplementationConstructor<S> implementationConstructor) {
		this.implementationConstructor = implementationConstructor;
	}

	public void setPopulator(Populator<S> populator) {
		this.populator = populator;
	}
}
