package org.priledor.dmp.beans.field.value.impl;

import java.util.Date;

import org.priledor.dmp.beans.field.value.DateValueBean;

/**
 * A date value of a field.
 */
public class DateValueBeanImpl extends ValueBeanImpl<Date> implements DateValueBean {

	/**
	 * setValue runs onChange every time, even for null or equal values.
	 */
	public DateValueBeanImpl(Runnable onChange) {
		super(onChange);
	}
}
