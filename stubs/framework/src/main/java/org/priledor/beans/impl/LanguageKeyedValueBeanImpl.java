/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.priledor.beans.LanguageKeyedValueBean;

/**
 * Values keyed by language and key map, in the order they were first asked for.
 */
public class LanguageKeyedValueBeanImpl<T> implements LanguageKeyedValueBean<T> {
	private final Map<List<Object>, T> values = new LinkedHashMap<List<Object>, T>();
	private final BiFunction<String, Map<Enum<?>, Object>, T> creator;

	public LanguageKeyedValueBeanImpl(BiFunction<String, Map<Enum<?>, Object>, T> creator) {
		this.creator = creator;
	}

	public T getBean(String language) {
		return getBean(language, Collections.<Enum<?>, Object>emptyMap());
	}

	public T getBean(String language, Map<Enum<?>, Object> keyMap) {
		Map<Enum<?>, Object> keys = new HashMap<Enum<?>, Object>(keyMap);
		List<Object> key = List.of(language, keys);
		T value = values.get(key);
		if (value == null) {
			value = creator.apply(language, keys);
			values.put(key, value);
		}
		return value;
	}

	public Collection<T> getAllValues() {
		return Collections.unmodifiableCollection(values.values());
	}
}
