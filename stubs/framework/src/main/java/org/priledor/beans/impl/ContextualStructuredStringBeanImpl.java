/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.impl;

import java.util.Map;

import org.priledor.beans.ContextualStructuredStringBean;

public class ContextualStructuredStringBeanImpl implements ContextualStructuredStringBean {
	private final String language;
	private final Map<Enum<?>, Object> keyMap;
	private final Runnable onChange;
	private String xhtml;

	public ContextualStructuredStringBeanImpl(String language, Map<Enum<?>, Object> keyMap, Runnable onChange) {
		this.language = language;
		this.keyMap = keyMap;
		this.onChange = onChange;
	}

	public String getLanguage() {
		return language;
	}

	public Map<Enum<?>, Object> getKeyMap() {
		return keyMap;
	}

	public String getXhtml() {
		return xhtml;
	}

	public void setXhtml(String xhtml) {
		this.xhtml = xhtml;
		onChange.run();
	}
}
