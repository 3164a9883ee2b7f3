package org.priledor.dmp.beans.definitions;

/**
 * A heading definition, holding the topic definitions below it.
 */
public interface HeadingDefinitionBean extends TopicDefinitionBean {
	/**
	 * The topic definitions directly below this heading, in document order.
	 */
	TopicDefinitionList getTopicDefinitionList();
}
