package org.priledor.dmp.beans;

import org.priledor.dmp.beans.definitions.HeadingDefinitionBean;

/**
 * A plan heading, holding the topics below it.
 */
public interface HeadingBean extends TopicBean {
	/**
	 * The topics directly below this heading, in order; they may nest further.
	 */
	TopicList getTopicList();

	HeadingDefinitionBean getDefinition();
}
