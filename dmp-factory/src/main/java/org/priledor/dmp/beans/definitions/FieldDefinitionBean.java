package org.priledor.dmp.beans.definitions;

import org.priledor.dmp.beans.FieldValueBean;

/**
 * A field definition; its representation is the value bean class of the fields made after it.
 * 
 * @param <T> the representation class
 */
public interface FieldDefinitionBean<T extends FieldValueBean> extends TopicDefinitionBean {
	/**
	 * Fields made after this definition hold a value of this class.
	 */
	Class<T> getRepresentation();
}
