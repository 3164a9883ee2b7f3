/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.text;

/**
 * The keys of a text's context.
 */
public class ContextKeySet {
	private final ContextKey[] keys;

	public ContextKeySet(ContextKey[] keys) {
		this.keys = keys.clone();
	}

	public ContextKey[] getKeys() {
		return keys.clone();
	}

	/**
	 * @return the value of the first key with that name, or null when there is none
	 */
	public String getValue(String name) {
		for (ContextKey key : keys) {
			if (key.getName().equals(name)) {
				return key.getValue();
			}
		}
		return null;
	}
}
