/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store;

import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.catalog.ClientWorkspaceNode;
import org.priledor.store.catalog.Node;
import org.priledor.store.catalog.WorkspaceNode;

/**
 * Hands out the stores and workspaces named by the nodes of its catalog.
 */
public interface ClientWorkspaceProvider {
	Store getStore(Node storeNode);

	Workspace getWorkspace(WorkspaceNode workspaceNode);

	ClientWorkspace getClientWorkspace(ClientWorkspaceNode clientWorkspaceNode);

	ClientWorkspace getDefaultWorkspace();

	ClientWorkspaceCatalog getCatalog();

	/**
	 * @return the catalog after bringing it up to date with its source
	 */
	ClientWorkspaceCatalog refreshCatalog();
}
