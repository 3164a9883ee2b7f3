package org.priledor.dmp.beans.field.value.impl;

import org.priledor.dmp.beans.field.value.IntegerValueBean;

/**
 * An integer value of a field.
 */
public class IntegerValueBeanImpl extends ValueBeanImpl<Integer> implements IntegerValueBean {

	/**
	 * setValue runs onChange every time, even for null or equal values.
	 */
	public IntegerValueBeanImpl(Runnable onChange) {
		super(onChange);
	}
}
