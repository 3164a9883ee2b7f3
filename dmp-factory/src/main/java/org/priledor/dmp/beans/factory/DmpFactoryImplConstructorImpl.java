package org.priledor.dmp.beans.factory;

import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.DmpIDUtils;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.impl.FieldBeanImpl;
import org.priledor.dmp.beans.impl.HeadingBeanImpl;

/**
 * Builds the implementations of new plan topics: each gets a new id under its container (see
 * DmpIDUtils.createID), its parent heading and the id of its definition.
 */
public class DmpFactoryImplConstructorImpl {

	private final DmpBeanFactory factory;
	private final MutableBeanInitializer beanInitializer;

	/**
	 * @param factory the factory the new beans reach their workspace through
	 * @param beanInitializer the initializer of the new beans
	 */
	public DmpFactoryImplConstructorImpl(DmpBeanFactory factory, MutableBeanInitializer beanInitializer) {
		// Handed to every new bean, which reaches its workspace through it.
		this.factory = factory;
		this.beanInitializer = beanInitializer;
	}

	public HeadingBeanImpl constructHeadingBean(String containerId, String definitionId, TopicBean parent) {
		// For container urn:dmp:plan:p1 the new id is urn:dmp:plan:p1 followed by a separator and
		// a random UUID.
		return new HeadingBeanImpl(false, DmpIDUtils.createID(containerId), containerId, factory, beanInitializer, definitionId, parent);
	}

	public <T extends FieldValueBean> FieldBeanImpl<T> constructFieldBean(String containerId, String definitionId, TopicBean parent) {
		// false: the new bean is nested, not its own container.
		return new FieldBeanImpl<T>(false, DmpIDUtils.createID(containerId), containerId, factory, beanInitializer, definitionId, parent);
	}
}
