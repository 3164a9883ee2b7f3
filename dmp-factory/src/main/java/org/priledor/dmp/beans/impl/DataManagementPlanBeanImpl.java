package org.priledor.dmp.beans.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.impl.MaintainableBeanImpl;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.TopicList;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;
import org.priledor.dmp.beans.factory.DmpBeanFactory;

/**
 * A plan. It keeps the id of its definition and loads the definition through the workspace its
 * factory serves; its own changes (names, validity) are reported there as updates of the plan.
 */
public class DataManagementPlanBeanImpl extends MaintainableBeanImpl implements DataManagementPlanBean {

	private final DmpBeanFactory factory;
	private final TopicListImpl topics;
	private String definitionId;

	/**
	 * @param id a container id (see DmpIDUtils)
	 */
	public DataManagementPlanBeanImpl(String id, DmpBeanFactory factory, MutableBeanInitializer beanInitializer) {
		super(id, beanInitializer);
		this.factory = factory;
		// The plan is its own container: its id is the topics' container id, and a null parent
		// marks top-level topics.
		topics = new TopicListImpl(id, null, factory, beanInitializer);
	}

	/**
	 * Sets the id of the plan's definition while the plan is built.
	 */
	public void initSetDefinitionId(String definitionId) {
		this.definitionId = definitionId;
	}

	public TopicList getTopics() {
		return topics;
	}

	public DataManagementPlanDefinitionBean getDefinition() {
		// Looked up on every call, not kept.
		return WorkspaceAccess.getBean(factory, DataManagementPlanDefinitionBean.class, definitionId);
	}

	public Class<? extends IdentifiableBean> getBeanType() {
		return DataManagementPlanBean.class;
	}

	@Override
	protected void changed() {
		// Nothing is sent when the factory serves no workspace.
		WorkspaceAccess.notifyChangeEvent(factory, ChangeEvent.Type.UPDATE, this);
	}
}
