/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.impl;

import org.priledor.beans.ContextualStringBean;
import org.priledor.beans.ContextualStructuredStringBean;
import org.priledor.beans.LanguageKeyedValueBean;
import org.priledor.beans.NamableBean;

/**
 * Base of beans with names and documentation per language.
 */
public abstract class NamableBeanImpl extends IdentifiableBeanImpl implements NamableBean {
	private final LanguageKeyedValueBeanImpl<ContextualStringBean> name;
	private final LanguageKeyedValueBeanImpl<ContextualStructuredStringBean> documentation;

	protected NamableBeanImpl(String primaryIdentifier, String containerIdentifier, MutableBeanInitializer beanInitializer) {
		super(primaryIdentifier, containerIdentifier, beanInitializer);
		Runnable onChange = this::setterCalled;
		name = new LanguageKeyedValueBeanImpl<ContextualStringBean>(
				(language, keyMap) -> new ContextualStringBeanImpl(language, onChange));
		documentation = new LanguageKeyedValueBeanImpl<ContextualStructuredStringBean>(
				(language, keyMap) -> new ContextualStructuredStringBeanImpl(language, keyMap, onChange));
	}

	public LanguageKeyedValueBean<ContextualStringBean> getName() {
		return name;
	}

	public LanguageKeyedValueBean<ContextualStructuredStringBean> getDocumentation() {
		return documentation;
	}
}
