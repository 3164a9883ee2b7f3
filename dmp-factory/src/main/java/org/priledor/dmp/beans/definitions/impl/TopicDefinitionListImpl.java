package org.priledor.dmp.beans.definitions.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.priledor.dmp.beans.definitions.TopicDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionList;

/**
 * The topic definitions of a definition or heading definition, in document order; the iterator
 * does not remove.
 */
public class TopicDefinitionListImpl implements TopicDefinitionList {

	private final List<TopicDefinitionBean> topicDefinitions = new ArrayList<TopicDefinitionBean>();

	/**
	 * Appends a topic definition while the definition is built.
	 */
	public void initAdd(TopicDefinitionBean topicDefinition) {
		// The order of calls is the order of iteration; duplicates and null are not checked.
		topicDefinitions.add(topicDefinition);
	}

	public Iterator<TopicDefinitionBean> iterator() {
		// The wrapper's iterator throws UnsupportedOperationException on remove.
		return Collections.unmodifiableList(topicDefinitions).iterator();
	}
}
