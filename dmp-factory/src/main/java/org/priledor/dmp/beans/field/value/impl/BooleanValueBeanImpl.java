package org.priledor.dmp.beans.field.value.impl;

import org.priledor.dmp.beans.field.value.BooleanValueBean;

/**
 * A boolean value of a field.
 */
public class BooleanValueBeanImpl extends ValueBeanImpl<Boolean> implements BooleanValueBean {

	/**
	 * setValue runs onChange every time, even for null or equal values.
	 */
	public BooleanValueBeanImpl(Runnable onChange) {
		super(onChange);
	}
}
