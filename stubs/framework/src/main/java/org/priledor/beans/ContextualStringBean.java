/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans;

/**
 * A plain string in one language.
 */
public interface ContextualStringBean {
	String getLanguage();

	String getValue();

	void setValue(String value);
}
