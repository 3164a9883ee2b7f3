/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans;

import java.util.Collection;
import java.util.Map;

/**
 * Values kept per language and, optionally, per further keys; a value that is asked for and not
 * there yet is created empty.
 */
public interface LanguageKeyedValueBean<T> {
	T getBean(String language);

	T getBean(String language, Map<Enum<?>, Object> keyMap);

	Collection<T> getAllValues();
}
