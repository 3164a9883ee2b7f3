/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog;

import java.util.List;

/**
 * A list of stored items: nodes, and levels that group further nodes. A level is itself a catalog.
 */
public interface Catalog {
	List<? extends Node> getNodes();

	List<? extends Catalog> getLevels();
}
