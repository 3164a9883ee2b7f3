package org.priledor.dmp.beans.field.value;

import org.priledor.dmp.beans.FieldValueBean;

/**
 * A multi-line string value, kept as plain text.
 */
public interface LongStringValueBean extends FieldValueBean {
	String getValue();

	/**
	 * Null unsets the value; setting it reports a change.
	 */
	void setValue(String value);
}
