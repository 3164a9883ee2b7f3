/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog;

import org.priledor.store.access.AccessRights;

/**
 * A catalog entry as seen from a workspace.
 */
public interface WorkspaceNode extends Node {
	/**
	 * @return what the workspace may do with the item, or null when not known
	 */
	AccessRights getAccessRights();
}
