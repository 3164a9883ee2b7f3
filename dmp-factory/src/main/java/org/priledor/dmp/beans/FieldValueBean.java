package org.priledor.dmp.beans;

/**
 * The value a plan field holds; its class is the representation of the field's definition.
 */
public interface FieldValueBean {
	/**
	 * @return true when a value was given (a list: when it holds at least one element)
	 */
	boolean isSetValue();
}
