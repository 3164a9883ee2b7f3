/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog;

import java.util.List;

/**
 * The catalog of a client workspace.
 */
public interface ClientWorkspaceCatalog extends Catalog {
	List<? extends ClientWorkspaceNode> getNodes();

	List<? extends ClientWorkspaceCatalog> getLevels();
}
