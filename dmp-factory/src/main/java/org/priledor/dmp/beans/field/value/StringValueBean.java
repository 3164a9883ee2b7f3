/*
 * Single-line string field value, also the element type of StringBeanList for content-service
 * fields.
 */
package org.priledor.dmp.beans.field.value;

import org.priledor.dmp.beans.FieldValueBean;

/**
 * A single-line string value.
 */
public interface StringValueBean extends FieldValueBean {
	String getValue();

	void setValue(String value);
}
