package org.priledor.dmp.beans;

/**
 * An XHTML text value: mixed content whose elements are XHTML elements without prefix.
 */
public interface TextBean extends FieldValueBean {
	/**
	 * Returns XHTML markup as a string, not plain text.
	 */
	String getValue();

	void setValue(String value);
}
