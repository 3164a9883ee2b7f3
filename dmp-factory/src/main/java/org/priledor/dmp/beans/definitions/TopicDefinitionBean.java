package org.priledor.dmp.beans.definitions;

import org.priledor.beans.NamableBean;
import org.priledor.dmp.beans.service.ExternalContentService;

/**
 * A heading or field definition: its names and documentation, how often a plan may hold it, and
 * whether it is recommended.
 */
public interface TopicDefinitionBean extends NamableBean {
	/**
	 * True for a heading definition; false for a field definition, which is then a
	 * FieldDefinitionBean.
	 */
	boolean isHeadingDefinition();

	/**
	 * @return the least number of occurrences, 1 unless given
	 */
	int getMinOccurs();

	/**
	 * @return the greatest number of occurrences, 1 unless given; Integer.MAX_VALUE when unbounded
	 */
	int getMaxOccurs();

	/**
	 * Separate from minOccurs; false unless the document sets it.
	 */
	boolean isRecommended();

	/**
	 * @return the service that supplies the values, or null
	 */
	ExternalContentService getExternalContentService();
}
