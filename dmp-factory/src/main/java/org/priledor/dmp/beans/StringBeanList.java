package org.priledor.dmp.beans;

import org.priledor.dmp.beans.field.value.StringValueBean;

/**
 * The values of a string field whose definition names a content service: one string per value
 * the service gave, in order.
 */
public interface StringBeanList extends FieldValueBean, Iterable<StringValueBean> {
	/**
	 * Appends a value.
	 * 
	 * @return the new element
	 */
	StringValueBean add(String value);
}
