package org.priledor.dmp.beans.field.value.impl;

import org.priledor.dmp.beans.field.value.LongStringValueBean;

/**
 * A multi-line string value of a field.
 */
public class LongStringValueBeanImpl extends ValueBeanImpl<String> implements LongStringValueBean {

	/**
	 * setValue runs onChange every time, even for null or equal values.
	 */
	public LongStringValueBeanImpl(Runnable onChange) {
		super(onChange);
	}
}
