package org.priledor.dmp.beans.definitions.impl;

import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.beans.impl.NamableBeanImpl;
import org.priledor.dmp.beans.definitions.TopicDefinitionBean;
import org.priledor.dmp.beans.service.ExternalContentService;

/**
 * Base of heading and field definitions. Occurrences default to 1 as in XML Schema; an unbounded
 * maximum is Integer.MAX_VALUE.
 */
public abstract class TopicDefinitionBeanImpl extends NamableBeanImpl implements TopicDefinitionBean {

	/** The heading definition this one is under, null at the top of the definition. */
	protected final TopicDefinitionBean parent;
	/**
	 * Kept when the document gives no minOccurs; the populator sets only attributes that are
	 * present.
	 */
	private int minOccurs = 1;
	/**
	 * Integer.MAX_VALUE stands for unbounded, so plain integer comparisons need no special case
	 * for it.
	 */
	private int maxOccurs = 1;
	private boolean recommended;
	/**
	 * Null unless the definition names a content service.
	 */
	private ExternalContentService externalContentService;

	/**
	 * @param container whether the bean is its own container (false for a nested bean)
	 * @param id the bean's id, under its container's id (see DmpIDUtils)
	 */
	protected TopicDefinitionBeanImpl(boolean container, String id, String containerId, MutableBeanInitializer beanInitializer, TopicDefinitionBean parent) {
		super(id, containerId, beanInitializer);
		this.parent = parent;
	}

	public int getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(int minOccurs) {
		this.minOccurs = minOccurs;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	public ExternalContentService getExternalContentService() {
		return externalContentService;
	}

	public void setExternalContentService(ExternalContentService externalContentService) {
		this.externalContentService = externalContentService;
	}
}
