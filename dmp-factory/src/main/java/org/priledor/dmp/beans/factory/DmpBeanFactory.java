package org.priledor.dmp.beans.factory;

import org.priledor.beans.factory.BeanFactory;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.TopicBean;

/**
 * Builds the new topics plans ask for, and gives plan beans the workspace it serves.
 */
public interface DmpBeanFactory extends BeanFactory {
	/**
	 * @return a new, empty heading with a new id under the container
	 */
	HeadingBean createHeadingBean(String containerId, String definitionId, TopicBean parent);

	/**
	 * @return a new, empty field with a new id under the container
	 */
	<T extends FieldValueBean> FieldBean<T> createFieldBean(String containerId, String definitionId, TopicBean parent);
}
