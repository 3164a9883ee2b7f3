/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.impl;

import org.priledor.beans.ContextualStringBean;

public class ContextualStringBeanImpl implements ContextualStringBean {
	private final String language;
	private final Runnable onChange;
	private String value;

	public ContextualStringBeanImpl(String language, Runnable onChange) {
		this.language = language;
		this.onChange = onChange;
	}

	public String getLanguage() {
		return language;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		onChange.run();
	}
}
