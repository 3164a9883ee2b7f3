/*
 * Describes a heading of a plan definition: it answers true to isHeadingDefinition and owns the
 * topic definitions below it. The list is filled through TopicDefinitionListImpl.initAdd while the
 * definition is built, and callers only iterate it.
 */
package org.priledor.dmp.beans.definitions.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.definitions.HeadingDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionList;

/**
 * A heading definition and the topic definitions below it.
 */
public class HeadingDefinitionBeanImpl extends TopicDefinitionBeanImpl implements HeadingDefinitionBean {

	/**
	 * Created empty with the bean and never replaced; its iterator throws on remove, so initAdd is
	 * the only way entries get in.
	 */
	private final TopicDefinitionListImpl topicDefinitionList = new TopicDefinitionListImpl();

	public HeadingDefinitionBeanImpl(boolean container, String id, String containerId, MutableBeanInitializer beanInitializer, TopicDefinitionBean parent) {
		super(container, id, containerId, beanInitializer, parent);
	}

	public boolean isHeadingDefinition() {
		return true;
	}

	public TopicDefinitionList getTopicDefinitionList() {
		return topicDefinitionList;
	}

	public Class<? extends IdentifiableBean> getBeanType() {
		return HeadingDefinitionBean.class;
	}
}
