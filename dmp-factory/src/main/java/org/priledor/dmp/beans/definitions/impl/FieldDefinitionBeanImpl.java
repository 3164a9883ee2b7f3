/*
 * Describes one field of a plan definition by the value bean class its fields use. FieldBeanImpl
 * reads getRepresentation the first time a field's value is asked for and builds a matching value
 * bean, failing for a class it does not know. Occurrence limits, recommendation and content
 * service come from the base class.
 */
package org.priledor.dmp.beans.definitions.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.definitions.FieldDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionBean;

/**
 * A field definition with the value bean class of its fields.
 * 
 * @param <T> the representation class
 */
public class FieldDefinitionBeanImpl<T extends FieldValueBean> extends TopicDefinitionBeanImpl implements FieldDefinitionBean<T> {

	/**
	 * Fixed at construction with no setter, so every field made after this definition gets one
	 * value class.
	 */
	private final Class<T> representation;

	public FieldDefinitionBeanImpl(boolean container, String id, String containerId, MutableBeanInitializer beanInitializer, Class<T> representation, TopicDefinitionBean parent) {
		super(container, id, containerId, beanInitializer, parent);
		this.representation = representation;
	}

	public boolean isHeadingDefinition() {
		return false;
	}

	public Class<T> getRepresentation() {
		return representation;
	}

	public Class<? extends IdentifiableBean> getBeanType() {
		return FieldDefinitionBean.class;
	}
}
