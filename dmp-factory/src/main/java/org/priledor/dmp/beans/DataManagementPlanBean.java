package org.priledor.dmp.beans;

import java.util.Calendar;

import org.priledor.beans.NamableBean;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;

/**
 * A data management plan: a container of topics answering the topics of its definition.
 */
public interface DataManagementPlanBean extends NamableBean {
	/**
	 * The top-level topics in plan order; headings among them hold further topics.
	 */
	TopicList getTopics();

	/**
	 * @return the plan's definition, loaded through the workspace
	 */
	DataManagementPlanDefinitionBean getDefinition();

	String getVersion();

	Calendar getVersionDate();

	/**
	 * Each isSet method tells whether the matching date was given at all.
	 */
	boolean isSetVersionDate();

	Calendar getValidFrom();

	void setValidFrom(Calendar validFrom);

	boolean isSetValidFrom();

	Calendar getValidTo();

	void setValidTo(Calendar validTo);

	boolean isSetValidTo();
}
