package org.priledor.dmp.beans.impl;

import org.priledor.beans.impl.IdentifiableBeanImpl;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.dmp.beans.DmpIDUtils;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionBean;
import org.priledor.dmp.beans.factory.DmpBeanFactory;

/**
 * Base of plan headings and fields. A topic keeps only the id of its definition and looks the
 * definition up in the workspace when asked; its changes are reported to the workspace as updates
 * of the topic.
 */
public abstract class TopicBeanImpl extends IdentifiableBeanImpl implements TopicBean {

	protected final DmpBeanFactory factory;
	/** The heading this topic is under, null at the top of the plan. */
	protected final TopicBean parent;
	private final String definitionId;

	/**
	 * @param container whether the bean is its own container (false for a nested bean)
	 * @param id the bean's id, under its container's id (see DmpIDUtils)
	 * @param definitionId the id of the topic definition this topic is made after
	 */
	protected TopicBeanImpl(boolean container, String id, String containerId, DmpBeanFactory factory, MutableBeanInitializer beanInitializer, String definitionId, TopicBean parent) {
		super(id, containerId, beanInitializer);
		this.factory = factory;
		this.definitionId = definitionId;
		this.parent = parent;
	}

	/**
	 * Reads the definition container first, which puts its nested definitions in the workspace's
	 * bean cache, then takes the definition from there.
	 */
	protected <D extends TopicDefinitionBean> D loadDefinition(Class<D> definitionClass) {
		// The result is dropped on purpose. Reading the container fills the cache; without it, the
		// lookup below can fail for a definition not cached yet.
		WorkspaceAccess.getBean(factory, DataManagementPlanDefinitionBean.class, DmpIDUtils.getContainerID(definitionId));
		return WorkspaceAccess.getBean(factory, definitionClass, definitionId);
	}

	@Override
	protected void changed() {
		// Reported as an update of this topic; the change manager counts it for the topic's
		// container.
		WorkspaceAccess.notifyChangeEvent(factory, ChangeEvent.Type.UPDATE, this);
	}
}
