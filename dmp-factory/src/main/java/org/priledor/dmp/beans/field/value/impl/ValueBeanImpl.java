package org.priledor.dmp.beans.field.value.impl;

import org.priledor.dmp.beans.FieldValueBean;

/**
 * Base of the single value beans: a value, set when not null, and the field's change hook, run
 * after each setter call.
 * 
 * @param <V> the class of the value
 */
public abstract class ValueBeanImpl<V> implements FieldValueBean {

	private final Runnable onChange;
	private V value;

	/**
	 * @param onChange run after each setter call; the field reports its update there
	 */
	protected ValueBeanImpl(Runnable onChange) {
		// onChange must not be null, because setValue calls it without a check.
		this.onChange = onChange;
	}

	public V getValue() {
		return value;
	}

	/**
	 * @param value the new value; null unsets it
	 */
	public void setValue(V value) {
		this.value = value;
		// Runs even when the value is null or unchanged.
		onChange.run();
	}

	public boolean isSetValue() {
		return value != null;
	}
}
