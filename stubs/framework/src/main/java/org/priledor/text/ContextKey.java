/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.text;

/**
 * One key of the context a text belongs to, such as its language.
 */
public class ContextKey {
	/** Name of the key holding a text's language. */
	public static final String LANGUAGE = "lang";
	/** Name of the key holding a text's type. */
	public static final String TYPE = "type";

	private final String name;
	private final String value;

	public ContextKey(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
