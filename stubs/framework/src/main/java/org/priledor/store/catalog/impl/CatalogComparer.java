/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog.impl;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.priledor.store.change.ChangeSet;
import org.priledor.store.change.impl.ChangeSetImpl;
import org.priledor.store.xml.xmlbeans.catalog.CatalogType;
import org.priledor.store.xml.xmlbeans.catalog.LevelType;
import org.priledor.store.xml.xmlbeans.catalog.NodeType;

/**
 * Compares two versions of a catalog, nodes at any depth being matched by id.
 */
public class CatalogComparer {

	/**
	 * @return as deletions the ids of nodes the new catalog no longer has; as updates the ids of
	 *         nodes that are new or whose timestamp changed (what must be fetched again); no
	 *         additions
	 */
	public static ChangeSet<String> compareForUpdates(CatalogType oldCatalog, CatalogType newCatalog) {
		Map<String, Calendar> oldNodes = new LinkedHashMap<String, Calendar>();
		collectNodes(oldCatalog.getNodeList(), oldCatalog.getLevelList(), oldNodes);
		Map<String, Calendar> newNodes = new LinkedHashMap<String, Calendar>();
		collectNodes(newCatalog.getNodeList(), newCatalog.getLevelList(), newNodes);

		ChangeSetImpl<String> changes = new ChangeSetImpl<String>();
		for (String id : oldNodes.keySet()) {
			if (!newNodes.containsKey(id)) {
				changes.addDeletion(id);
			}
		}
		for (Map.Entry<String, Calendar> node : newNodes.entrySet()) {
			if (!oldNodes.containsKey(node.getKey()) || !sameTime(oldNodes.get(node.getKey()), node.getValue())) {
				changes.addUpdate(node.getKey());
			}
		}
		return changes;
	}

	private static void collectNodes(List<NodeType> nodes, List<LevelType> levels, Map<String, Calendar> found) {
		for (NodeType node : nodes) {
			found.put(node.getId(), node.isSetTimestamp() ? node.getTimestamp() : null);
			collectNodes(node.getNodeList(), node.getLevelList(), found);
		}
		for (LevelType level : levels) {
			collectNodes(level.getNodeList(), level.getLevelList(), found);
		}
	}

	private static boolean sameTime(Calendar oldTime, Calendar newTime) {
		if (oldTime == null || newTime == null) {
			return oldTime == newTime;
		}
		return oldTime.getTimeInMillis() == newTime.getTimeInMillis();
	}
}
