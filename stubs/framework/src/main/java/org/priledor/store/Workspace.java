/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store;

import org.priledor.beans.notification.IdentifiableChangeEvent;
import org.priledor.store.exceptions.StoreException;

/**
 * A store whose beans can be edited: beans report their changes here, and a save writes the
 * changed containers of a context.
 */
public interface Workspace extends Store {
	void notifyChangeEvent(IdentifiableChangeEvent change);

	String save(String contextId) throws StoreException;
}
