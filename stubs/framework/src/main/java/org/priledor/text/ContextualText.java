/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.text;

/**
 * A text with the keys of its context; an XHTML text holds markup.
 */
public class ContextualText {
	private final ContextKeySet keySet;
	private final String value;
	private final boolean xhtml;

	public ContextualText(ContextKeySet keySet, String value, boolean xhtml) {
		this.keySet = keySet;
		this.value = value;
		this.xhtml = xhtml;
	}

	public ContextKeySet getKeySet() {
		return keySet;
	}

	public String getValue() {
		return value;
	}

	public boolean isXhtml() {
		return xhtml;
	}

	/**
	 * @return the language key's value, or null when the text has none
	 */
	public String getLanguage() {
		return keySet.getValue(ContextKey.LANGUAGE);
	}
}
