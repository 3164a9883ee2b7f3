/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog.impl;

import java.util.Map;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.store.access.LockInformation;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.managers.AccessManager;

/**
 * Marks catalog nodes with what this client knows about their items: its uncommitted change, the
 * lock it holds and its rights. Nested nodes and levels are marked too.
 */
public class CatalogHandler {

	/**
	 * @param changes this client's uncommitted changes, by item id
	 * @param locks the locks this client holds, by item id
	 * @param accessManager asked for the rights on the node's item; a node of unknown bean type gets
	 *            no rights
	 */
	public static void processNode(ClientWorkspaceXmlNode node, ChangeSet<String> changes,
			Map<String, ? extends LockInformation> locks, AccessManager accessManager) {
		String id = node.getId();
		if (changes.getAdditions().contains(id)) {
			node.setLocalChange(ChangeEvent.Type.CREATE);
		} else if (changes.getDeletions().contains(id)) {
			node.setLocalChange(ChangeEvent.Type.DELETE);
		} else if (changes.getUpdates().contains(id)) {
			node.setLocalChange(ChangeEvent.Type.UPDATE);
		} else {
			node.setLocalChange(null);
		}
		node.setLockInformation(locks.get(id));
		node.setAccessRights(node.getBeanType() != null ? accessManager.getRights(new NodeItem(node)) : null);

		for (ClientWorkspaceXmlNode child : node.getNodes()) {
			processNode(child, changes, locks, accessManager);
		}
		for (ClientWorkspaceXmlLevel child : node.getLevels()) {
			processLevel(child, changes, locks, accessManager);
		}
	}

	public static void processLevel(ClientWorkspaceXmlLevel level, ChangeSet<String> changes,
			Map<String, ? extends LockInformation> locks, AccessManager accessManager) {
		for (ClientWorkspaceXmlNode node : level.getNodes()) {
			processNode(node, changes, locks, accessManager);
		}
		for (ClientWorkspaceXmlLevel child : level.getLevels()) {
			processLevel(child, changes, locks, accessManager);
		}
	}

	/**
	 * The item a node stands for, as the access manager sees beans: a container of the node's type.
	 */
	private static class NodeItem implements IdentifiableBean {
		private final ClientWorkspaceXmlNode node;

		NodeItem(ClientWorkspaceXmlNode node) {
			this.node = node;
		}

		public String getPrimaryIdentifier() {
			return node.getId();
		}

		public String getContainerIdentifier() {
			return node.getId();
		}

		public Class<? extends IdentifiableBean> getBeanType() {
			return node.getBeanType();
		}
	}
}
