package org.priledor.dmp.beans.field.value.impl;

import org.priledor.dmp.beans.TextBean;

/**
 * An XHTML text value of a field.
 */
public class TextBeanImpl extends ValueBeanImpl<String> implements TextBean {

	/**
	 * Holds the XHTML as a String; onChange runs after every setter call.
	 */
	public TextBeanImpl(Runnable onChange) {
		super(onChange);
	}
}
