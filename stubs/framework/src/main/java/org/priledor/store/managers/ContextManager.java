/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.managers;

import java.util.Set;

/**
 * Says which save contexts an item belongs to and whether an item can be saved on its own.
 */
public interface ContextManager {
	boolean canSave(String id);

	Set<String> getContexts(String id);
}
