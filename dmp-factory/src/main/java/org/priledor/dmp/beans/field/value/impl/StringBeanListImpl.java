/*
 * String list value of a content-service field; its elements share the field's change hook.
 */
package org.priledor.dmp.beans.field.value.impl;

import org.priledor.dmp.beans.StringBeanList;
import org.priledor.dmp.beans.field.value.StringValueBean;

/**
 * The string values of a content-service field.
 */
public class StringBeanListImpl extends ValueBeanListImpl<StringValueBean> implements StringBeanList {

	public StringBeanListImpl(Runnable onChange) {
		super(onChange);
	}

	public StringValueBean add(String value) {
		StringValueBeanImpl element = new StringValueBeanImpl(onChange);
		// Appending first means the setValue call below reports the change with the element
		// already in the list.
		addElement(element);
		element.setValue(value);
		return element;
	}
}
