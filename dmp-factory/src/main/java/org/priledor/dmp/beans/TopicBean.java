package org.priledor.dmp.beans;

import org.priledor.beans.IdentifiableBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionBean;

/**
 * An entry of a plan: a heading or a field, made after one topic definition of the plan's
 * definition.
 */
public interface TopicBean extends IdentifiableBean {
	/**
	 * True for a heading and false for a field, so callers know which subtype to cast to.
	 */
	boolean isHeading();

	/**
	 * @return the topic definition this topic was made after, loaded through the workspace
	 */
	TopicDefinitionBean getDefinition();
}
