package org.priledor.dmp.beans.field.value;

import java.util.Date;

import org.priledor.dmp.beans.FieldValueBean;

/**
 * A date value (a day; written as yyyy-MM-dd).
 */
public interface DateValueBean extends FieldValueBean {
	Date getValue();

	/**
	 * Null unsets the value; setting it reports a change.
	 */
	void setValue(Date value);
}
