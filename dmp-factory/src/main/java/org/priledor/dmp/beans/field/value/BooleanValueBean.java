/*
 * Boolean field value; FieldBeanImpl builds BooleanValueBeanImpl when a definition names this
 * representation.
 */
package org.priledor.dmp.beans.field.value;

import org.priledor.dmp.beans.FieldValueBean;

/**
 * A boolean value.
 */
public interface BooleanValueBean extends FieldValueBean {
	Boolean getValue();

	void setValue(Boolean value);
}
