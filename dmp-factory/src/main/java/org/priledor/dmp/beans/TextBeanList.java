package org.priledor.dmp.beans;

/**
 * The values of a text field whose definition names a content service: one XHTML text per value
 * the service gave, in order.
 */
public interface TextBeanList extends FieldValueBean, Iterable<TextBean> {
	/**
	 * Appends a value.
	 * 
	 * @return the new element
	 */
	TextBean add(String value);
}
