package org.priledor.dmp.beans.definitions;

/**
 * The ordered topic definitions of a definition or of a heading definition.
 */
public interface TopicDefinitionList extends Iterable<TopicDefinitionBean> {
}
