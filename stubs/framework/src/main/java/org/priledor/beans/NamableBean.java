/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans;

/**
 * A bean with names and documentation per language.
 */
public interface NamableBean extends IdentifiableBean {
	LanguageKeyedValueBean<ContextualStringBean> getName();

	LanguageKeyedValueBean<ContextualStructuredStringBean> getDocumentation();
}
