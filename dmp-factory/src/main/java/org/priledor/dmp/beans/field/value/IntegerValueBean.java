/*
 * Integer field value; null counts as unset, and each setter call reports a field update.
 */
package org.priledor.dmp.beans.field.value;

import org.priledor.dmp.beans.FieldValueBean;

/**
 * An integer value.
 */
public interface IntegerValueBean extends FieldValueBean {
	Integer getValue();

	void setValue(Integer value);
}
