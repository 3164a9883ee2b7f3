package org.priledor.dmp.beans.definitions.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.impl.MaintainableBeanImpl;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionList;

/**
 * A plan definition as read from a definition document. Definitions are read only in the client,
 * so their changes are not reported.
 */
public class DataManagementPlanDefinitionBeanImpl extends MaintainableBeanImpl implements DataManagementPlanDefinitionBean {

	/**
	 * Final and filled through initAdd while the document is read, so getTopics returns the same
	 * list throughout.
	 */
	private final TopicDefinitionListImpl topics = new TopicDefinitionListImpl();

	/**
	 * @param container whether the bean is its own container, which a definition always is
	 * @param id a container id (see DmpIDUtils)
	 */
	public DataManagementPlanDefinitionBeanImpl(boolean container, String id, MutableBeanInitializer beanInitializer) {
		super(id, beanInitializer);
	}

	public TopicDefinitionList getTopics() {
		return topics;
	}

	/**
	 * Reports the interface type rather than this implementation class.
	 */
	public Class<? extends IdentifiableBean> getBeanType() {
		return DataManagementPlanDefinitionBean.class;
	}
}
