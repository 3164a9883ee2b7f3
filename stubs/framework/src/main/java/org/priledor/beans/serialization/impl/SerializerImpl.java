/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.serialization.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.serialization.Populator;
import org.priledor.beans.serialization.Serializer;
import org.priledor.beans.serialization.SourceCaster;
import org.priledor.beans.serialization.SourceInitializer;

/**
 * Serializes a bean: the source initializer creates a source of the bean's source class, the
 * populator writes the bean into it, and the source caster returns it as that class.
 */
public class SerializerImpl<S> implements Serializer<S> {
	private final Class<S> sourceClass;
	private Populator<S> populator;
	private SourceCaster<S> sourceCaster;
	private SourceInitializer<S> sourceInitializer;

	public SerializerImpl(Class<S> sourceClass) {
		this.sourceClass = sourceClass;
	}

	public Class<? extends S> getSourceClass(IdentifiableBean bean) {
		return sourceClass;
	}

	public S serialize(IdentifiableBean bean) {
		Class<? extends S> targetClass = getSourceClass(bean);
		S source = sourceInitializer.initializeSource(targetClass, bean);
		populator.populate(source, bean);
		return sourceCaster.cast(targetClass, source);
	}

	public void setPopulator(Populator<S> populator) {
		this.populator = populator;
	}

	public void setSourceCaster(SourceCaster<S> sourceCaster) {
		this.sourceCaster = sourceCaster;
	}

	public void setSourceInitializer(SourceInitializer<S> sourceInitializer) {
		this.sourceInitializer = sourceInitializer;
	}
}
