/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.priledor.beans.IdentifiableBean;
import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.xml.xmlbeans.catalog.CatalogType;
import org.priledor.store.xml.xmlbeans.catalog.LevelType;
import org.priledor.store.xml.xmlbeans.catalog.NodeType;
import org.priledor.text.xml.ContextualTextDeserializer;

/**
 * A client workspace catalog, empty or read from catalog XML. The XML is copied, so changing the
 * catalog leaves the XML alone. A node's type attribute names its bean interface; a type this
 * client cannot load leaves the node without a bean type.
 */
public class ClientWorkspaceXmlCatalog implements ClientWorkspaceCatalog {
	private final List<ClientWorkspaceXmlNode> nodes = new ArrayList<ClientWorkspaceXmlNode>();
	private final List<ClientWorkspaceXmlLevel> levels = new ArrayList<ClientWorkspaceXmlLevel>();

	public ClientWorkspaceXmlCatalog() {
	}

	public ClientWorkspaceXmlCatalog(CatalogType catalog) {
		for (NodeType node : catalog.getNodeList()) {
			addNode(readNode(node, null));
		}
		for (LevelType level : catalog.getLevelList()) {
			addLevel(readLevel(level, null, null));
		}
	}

	/**
	 * @return the nodes at this catalog's top, not those in its levels
	 */
	public List<ClientWorkspaceXmlNode> getNodes() {
		return Collections.unmodifiableList(nodes);
	}

	public List<ClientWorkspaceXmlLevel> getLevels() {
		return Collections.unmodifiableList(levels);
	}

	public void addLevel(ClientWorkspaceXmlLevel level) {
		levels.add(level);
	}

	void addNode(ClientWorkspaceXmlNode node) {
		nodes.add(node);
	}

	private static ClientWorkspaceXmlNode readNode(NodeType xml, ClientWorkspaceXmlLevel level) {
		ClientWorkspaceXmlNode node = new ClientWorkspaceXmlNode(xml.getId(),
				xml.isSetType() ? loadBeanType(xml.getType()) : null,
				ContextualTextDeserializer.deserialize(xml.getNameList()),
				ContextualTextDeserializer.deserialize(xml.getDocumentationList()), null, level,
				xml.isSetTimestamp() ? xml.getTimestamp() : null);
		for (NodeType child : xml.getNodeList()) {
			node.addNode(readNode(child, level));
		}
		for (LevelType child : xml.getLevelList()) {
			node.addLevel(readLevel(child, null, node));
		}
		return node;
	}

	private static ClientWorkspaceXmlLevel readLevel(LevelType xml, ClientWorkspaceXmlLevel parentLevel,
			ClientWorkspaceXmlNode parentNode) {
		ClientWorkspaceXmlLevel level = new ClientWorkspaceXmlLevel(
				ContextualTextDeserializer.deserialize(xml.getNameList()),
				ContextualTextDeserializer.deserialize(xml.getDocumentationList()),
				xml.isSetContextId() ? xml.getContextId() : null, parentLevel, parentNode);
		for (NodeType child : xml.getNodeList()) {
			level.addNode(readNode(child, level));
		}
		for (LevelType child : xml.getLevelList()) {
			level.addLevel(readLevel(child, level, null));
		}
		return level;
	}

	private static Class<? extends IdentifiableBean> loadBeanType(String className) {
		ClassLoader[] loaders = { Thread.currentThread().getContextClassLoader(),
				ClientWorkspaceXmlCatalog.class.getClassLoader() };
		for (ClassLoader loader : loaders) {
			if (loader == null) {
				continue;
			}
			try {
				Class<?> type = Class.forName(className, false, loader);
				if (IdentifiableBean.class.isAssignableFrom(type)) {
					return type.asSubclass(IdentifiableBean.class);
				}
				return null;
			} catch (ClassNotFoundException e) {
				// try the next loader
			}
		}
		return null;
	}
}
