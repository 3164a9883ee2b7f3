/*
 * Holds one plan heading and the topics below it; its definition is loaded through the workspace
 * as a HeadingDefinitionBean.
 */
package org.priledor.dmp.beans.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.TopicList;
import org.priledor.dmp.beans.definitions.HeadingDefinitionBean;
import org.priledor.dmp.beans.factory.DmpBeanFactory;

/**
 * A plan heading and the topics below it.
 */
public class HeadingBeanImpl extends TopicBeanImpl implements HeadingBean {

	private final TopicListImpl topicList;

	public HeadingBeanImpl(boolean container, String id, String containerId, DmpBeanFactory factory, MutableBeanInitializer beanInitializer, String definitionId, TopicBean parent) {
		super(container, id, containerId, factory, beanInitializer, definitionId, parent);
		// The child list receives the container id rather than this heading's own id, the same
		// kind of id the plan passes for its top-level list, and this heading as the parent of the
		// topics added to it.
		topicList = new TopicListImpl(containerId, this, factory, beanInitializer);
	}

	public boolean isHeading() {
		return true;
	}

	public TopicList getTopicList() {
		return topicList;
	}

	public HeadingDefinitionBean getDefinition() {
		return loadDefinition(HeadingDefinitionBean.class);
	}

	public Class<? extends IdentifiableBean> getBeanType() {
		return HeadingBean.class;
	}
}
