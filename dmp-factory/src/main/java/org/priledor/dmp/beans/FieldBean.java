package org.priledor.dmp.beans;

import org.priledor.dmp.beans.definitions.FieldDefinitionBean;

/**
 * A plan field; its value is of its definition's representation class.
 * 
 * @param <T> the representation class
 */
public interface FieldBean<T extends FieldValueBean> extends TopicBean {
	/**
	 * @return the value bean, created empty on first use; its setters report an update of this
	 *         field
	 */
	T getValue();

	/**
	 * Narrows the TopicBean definition to one whose representation is this field's value class.
	 */
	FieldDefinitionBean<T> getDefinition();
}
