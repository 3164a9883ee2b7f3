package org.priledor.dmp.beans.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.TopicList;
import org.priledor.dmp.beans.factory.DmpBeanFactory;

/**
 * The topics of a plan or heading. New topics are built by the factory under the list's container
 * and parent and reported as created; a move is reported as an update of the moved topic. Nothing
 * is reported while the list's owner is being initialized. The iterator does not remove.
 */
public class TopicListImpl implements TopicList {

	private final List<TopicBean> topics = new ArrayList<TopicBean>();
	private final String containerId;
	private final TopicBean parent;
	private final DmpBeanFactory factory;
	private final MutableBeanInitializer beanInitializer;

	/**
	 * @param containerId the id of the plan holding the topics
	 * @param parent the heading holding the list, null for the plan's own list
	 * @param beanInitializer the initializer of the list's owner
	 */
	public TopicListImpl(String containerId, TopicBean parent, DmpBeanFactory factory, MutableBeanInitializer beanInitializer) {
		this.containerId = containerId;
		this.parent = parent;
		this.factory = factory;
		this.beanInitializer = beanInitializer;
	}

	/**
	 * Appends a topic without reporting it, while the plan is built.
	 */
	public void initAdd(TopicBean topic) {
		topics.add(topic);
	}

	public TopicBean[] toArray() {
		return topics.toArray(new TopicBean[topics.size()]);
	}

	public Iterator<TopicBean> iterator() {
		return Collections.unmodifiableList(topics).iterator();
	}

	public <T extends FieldValueBean> FieldBean<T> addNewField(String definitionId, Class<T> representation) {
		FieldBean<T> field = factory.createFieldBean(containerId, definitionId, parent);
		topics.add(field);
		// Reported only after the field is listed, and only outside initialization.
		notifyChangeEvent(ChangeEvent.Type.CREATE, field);
		return field;
	}

	public HeadingBean addNewHeading(String definitionId) {
		HeadingBean heading = factory.createHeadingBean(containerId, definitionId, parent);
		topics.add(heading);
		notifyChangeEvent(ChangeEvent.Type.CREATE, heading);
		return heading;
	}

	public void moveBefore(Object topic, TopicBean before) {
		// A topic moved before itself is skipped: after removal, indexOf would return -1 and add
		// would throw.
		if (topic != before) {
			topics.remove(topic);
			// The index is taken after removal, so it counts without the moved topic. before must
			// be in the list.
			topics.add(topics.indexOf(before), (TopicBean) topic);
			notifyChangeEvent(ChangeEvent.Type.UPDATE, (TopicBean) topic);
		}
	}

	private void notifyChangeEvent(ChangeEvent.Type type, TopicBean topic) {
		// A null initializer means the owner never initializes, so changes are always reported.
		if (beanInitializer == null || !beanInitializer.isInitializing()) {
			WorkspaceAccess.notifyChangeEvent(factory, type, topic);
		}
	}
}
