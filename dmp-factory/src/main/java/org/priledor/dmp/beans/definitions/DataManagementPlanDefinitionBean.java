package org.priledor.dmp.beans.definitions;

import org.priledor.beans.NamableBean;

/**
 * The definition plans are made after: a container of topic definitions (headings and typed
 * fields).
 */
public interface DataManagementPlanDefinitionBean extends NamableBean {
	/**
	 * Top-level topic definitions in document order; heading definitions hold the rest.
	 */
	TopicDefinitionList getTopics();
}
