/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.managers.impl;

import java.util.Collections;
import java.util.Set;

/**
 * Every item is its own save context and can be saved on its own.
 */
public class ContextManagerImpl {

	public boolean canSave(String id) {
		return true;
	}

	public Set<String> getContexts(String id) {
		return Collections.singleton(id);
	}
}
