package org.priledor.dmp.beans.field.value.impl;

import org.priledor.dmp.beans.field.value.StringValueBean;

/**
 * A single-line string value of a field.
 */
public class StringValueBeanImpl extends ValueBeanImpl<String> implements StringValueBean {

	/**
	 * setValue runs onChange every time, even for null or equal values.
	 */
	public StringValueBeanImpl(Runnable onChange) {
		super(onChange);
	}
}
