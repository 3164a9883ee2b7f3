/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog.impl;

import org.priledor.text.ContextualTextSet;

/**
 * A level of a client workspace catalog: a named group of nodes and sub-levels, with the context
 * id its nodes belong to. The parents are where the level hangs; the constructor does not add the
 * level to them.
 */
public class ClientWorkspaceXmlLevel extends ClientWorkspaceXmlCatalog {
	private final ContextualTextSet name;
	private final ContextualTextSet documentation;
	private final String contextId;
	private final ClientWorkspaceXmlLevel parentLevel;
	private final ClientWorkspaceXmlNode parentNode;

	public ClientWorkspaceXmlLevel(ContextualTextSet name, ContextualTextSet documentation, String contextId,
			ClientWorkspaceXmlLevel parentLevel, ClientWorkspaceXmlNode parentNode) {
		this.name = name;
		this.documentation = documentation;
		this.contextId = contextId;
		this.parentLevel = parentLevel;
		this.parentNode = parentNode;
	}

	public ContextualTextSet getName() {
		return name;
	}

	public ContextualTextSet getDocumentation() {
		return documentation;
	}

	public String getContextId() {
		return contextId;
	}

	/**
	 * @return the level this one is in, or null
	 */
	public ClientWorkspaceXmlLevel getParentLevel() {
		return parentLevel;
	}

	/**
	 * @return the node this level is in, or null
	 */
	public ClientWorkspaceXmlNode getParentNode() {
		return parentNode;
	}

	/**
	 * Adds a node built outside this level (not read with it) and makes this level the node's
	 * level.
	 */
	public void addExternalNode(ClientWorkspaceXmlNode node) {
		node.setLevel(this);
		addNode(node);
	}
}
