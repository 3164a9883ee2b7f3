/*
 * XHTML text list value of a content-service field, built like StringBeanListImpl.
 */
package org.priledor.dmp.beans.field.value.impl;

import org.priledor.dmp.beans.TextBean;
import org.priledor.dmp.beans.TextBeanList;

/**
 * The XHTML text values of a content-service field.
 */
public class TextBeanListImpl extends ValueBeanListImpl<TextBean> implements TextBeanList {

	public TextBeanListImpl(Runnable onChange) {
		super(onChange);
	}

	public TextBean add(String value) {
		TextBeanImpl element = new TextBeanImpl(onChange);
		// addElement reports nothing; the following setValue runs the shared hook once per add.
		addElement(element);
		element.setValue(value);
		return element;
	}
}
