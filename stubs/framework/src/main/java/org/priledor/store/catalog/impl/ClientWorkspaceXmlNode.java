/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.store.access.AccessRights;
import org.priledor.store.access.LockInformation;
import org.priledor.store.catalog.ClientWorkspaceNode;
import org.priledor.text.ContextualTextSet;

/**
 * A node of a client workspace catalog. A node without a context id of its own is in its level's
 * context. Like catalog XML nodes it can hold further nodes and levels. Its change, lock and rights
 * are set by {@link CatalogHandler}.
 */
public class ClientWorkspaceXmlNode implements ClientWorkspaceNode {
	private final String id;
	private final Class<? extends IdentifiableBean> beanType;
	private final ContextualTextSet name;
	private final ContextualTextSet documentation;
	private final String contextId;
	private final Calendar timestamp;
	private final List<ClientWorkspaceXmlNode> nodes = new ArrayList<ClientWorkspaceXmlNode>();
	private final List<ClientWorkspaceXmlLevel> levels = new ArrayList<ClientWorkspaceXmlLevel>();
	private ClientWorkspaceXmlLevel level;
	private ChangeEvent.Type localChange;
	private LockInformation lockInformation;
	private AccessRights accessRights;

	/**
	 * The node is not added to the level here; the level's addExternalNode does that.
	 */
	public ClientWorkspaceXmlNode(String id, Class<? extends IdentifiableBean> beanType, ContextualTextSet name,
			ContextualTextSet documentation, String contextId, ClientWorkspaceXmlLevel level, Calendar timestamp) {
		this.id = id;
		this.beanType = beanType;
		this.name = name;
		this.documentation = documentation;
		this.contextId = contextId;
		this.level = level;
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}

	public Class<? extends IdentifiableBean> getBeanType() {
		return beanType;
	}

	public ContextualTextSet getName() {
		return name;
	}

	public ContextualTextSet getDocumentation() {
		return documentation;
	}

	public String getContextId() {
		if (contextId == null && level != null) {
			return level.getContextId();
		}
		return contextId;
	}

	public Calendar getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the level the node is in, or null for a node at the top of a catalog
	 */
	public ClientWorkspaceXmlLevel getLevel() {
		return level;
	}

	public List<ClientWorkspaceXmlNode> getNodes() {
		return Collections.unmodifiableList(nodes);
	}

	public List<ClientWorkspaceXmlLevel> getLevels() {
		return Collections.unmodifiableList(levels);
	}

	public ChangeEvent.Type getLocalChange() {
		return localChange;
	}

	public LockInformation getLockInformation() {
		return lockInformation;
	}

	public AccessRights getAccessRights() {
		return accessRights;
	}

	void setLevel(ClientWorkspaceXmlLevel level) {
		this.level = level;
	}

	void addNode(ClientWorkspaceXmlNode node) {
		nodes.add(node);
	}

	void addLevel(ClientWorkspaceXmlLevel level) {
		levels.add(level);
	}

	void setLocalChange(ChangeEvent.Type localChange) {
		this.localChange = localChange;
	}

	void setLockInformation(LockInformation lockInformation) {
		this.lockInformation = lockInformation;
	}

	void setAccessRights(AccessRights accessRights) {
		this.accessRights = accessRights;
	}
}
