/*
 * Completes each data management plan as it is fetched and drops plans from the cache after
 * commits and reverts. getBean loads the plan through the superclass, then walks the plan's topic
 * tree beside its definition's tree, inserting fields and headings the definition lists but the
 * plan lacks. While this runs, the suppressChanges flag keeps the inserts from being reported as
 * change events. Commit and revert calls pass the repository's result to addSaveOperation, then
 * remove each affected plan and its whole topic tree from the locking cache.
 */
package org.priledor.dmp.store;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.notification.IdentifiableChangeEvent;
import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.StringBeanList;
import org.priledor.dmp.beans.TextBean;
import org.priledor.dmp.beans.TextBeanList;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.TopicList;
import org.priledor.dmp.beans.definitions.FieldDefinitionBean;
import org.priledor.dmp.beans.definitions.HeadingDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionList;
import org.priledor.dmp.beans.field.value.BooleanValueBean;
import org.priledor.dmp.beans.field.value.DateValueBean;
import org.priledor.dmp.beans.field.value.IntegerValueBean;
import org.priledor.dmp.beans.field.value.LongStringValueBean;
import org.priledor.dmp.beans.field.value.StringValueBean;
import org.priledor.dmp.store.repository.client.DmpClientWorkspaceRepository;
import org.priledor.store.ClientWorkspace;
import org.priledor.store.cache.LockingBeanCache;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.exceptions.InsufficientRightsException;
import org.priledor.store.exceptions.ObjectNotFoundException;
import org.priledor.store.exceptions.StoreException;
import org.priledor.store.impl.WorkspaceImpl;
import org.priledor.store.managers.LocalLockManager;

public class DmpClientWorkspace extends WorkspaceImpl<XmlObject> implements ClientWorkspace {

	/**
	 * Typed as the DMP repository so the commit, revert, lock and change-set calls below can use
	 * its specific methods.
	 */
	private final DmpClientWorkspaceRepository repository;
	/**
	 * True only while getBean runs initializeDmpBean; notifyChangeEvent drops every event raised
	 * while it is set.
	 */
	private boolean suppressChanges;
	
	public DmpClientWorkspace(String contextId, boolean mustDeserialize, DmpClientWorkspaceRepository repository) {
		super(contextId, mustDeserialize);
		this.repository = repository;
		setWorksapceRepository(repository);
	}
	
	@Override
	public <B extends IdentifiableBean> B getBean(Class<B> beanClass, String beanId) throws ObjectNotFoundException, InsufficientRightsException {
		B result = super.getBean(beanClass, beanId);
		// Only plan beans are completed; any other class is returned as the superclass loaded it.
		// Completion runs on every call for a plan and only adds topics whose definitions are
		// missing, so a complete plan comes back unchanged.
		if (beanClass.equals(DataManagementPlanBean.class)) {
			DataManagementPlanBean planBean = (DataManagementPlanBean) result;
			super.getBeanFactory();
			// The topics added during initialization are not user edits, so their change events
			// are swallowed. The flag is reset even if initialization throws.
			suppressChanges = true;
			try {
				initializeDmpBean(planBean);
			} finally {
				suppressChanges = false;
			}
		}
		return result;
	}
	
	@Override
	public void notifyChangeEvent(IdentifiableChangeEvent change) {
		// Suppressed events are dropped, not queued, so they never reach the superclass.
		if (!suppressChanges) {
			super.notifyChangeEvent(change);
		}
	}
	
	public LocalLockManager getLockManager() {
		return repository.getLockManager();
	}
	
	public ChangeSet<String> getUncommittedChange() {
		 return repository.getUncommitedChanges();
	}

	public void commitChanges(String beanId) throws StoreException {
		// The repository's commit result is queued before the plan is evicted; for an id without
		// the plan prefix revertBean does nothing.
		addSaveOperation(repository.commitChanges(beanId));
		revertBean(beanId);
	}

	public void commitAllChanges() throws StoreException {
		// The affected ids are read before the repository call, so eviction covers the ids that
		// were pending when the commit was requested.
		Set<String> revertSet = getRevertFullSet();
		addSaveOperation(repository.commitAllChanges());
		for (String beanId : revertSet) {
			revertBean(beanId);
		}
	}

	public void revertChanges(String beanId) {
		// Same order as commitChanges: queue the repository's revert result, then evict the plan
		// if it is cached.
		addSaveOperation(repository.revertChanges(beanId));
		revertBean(beanId);
	}

	public void revertAllChanges() {
		// As in commitAllChanges, the ids are gathered before the revert is sent to the
		// repository.
		Set<String> revertSet = getRevertFullSet();
		addSaveOperation(repository.revertAllChanges());
		for (String beanId : revertSet) {
			revertBean(beanId);
		}
	}

	protected void revertBean(String beanId) {
		LockingBeanCache cache = getLockingBeanCache();
		// Only cached ids with the plan prefix are handled; any other id is ignored. The plan's
		// topics leave the cache before the plan itself does.
		if (beanId.startsWith("urn:dmp:plan:") && cache.contains(beanId)) {
			DataManagementPlanBean planBean = (DataManagementPlanBean) cache.get(beanId);
			clearPlanFromCache(planBean.getTopics().toArray());
			cache.remove(planBean);
		}
	}
	
	protected Set<String> getRevertFullSet() {
		ChangeSet<String> changeSet = repository.getUncommitedChanges();
		// A set is used so an id listed under more than one of additions, deletions and updates is
		// evicted once.
		HashSet<String> result = new HashSet<String>();
		result.addAll(changeSet.getAdditions());
		result.addAll(changeSet.getDeletions());
		result.addAll(changeSet.getUpdates());
		return result;
	}
	
	private void clearPlanFromCache(TopicBean[] planTopics) {
		LockingBeanCache cache = getLockingBeanCache();
		for (TopicBean topic : planTopics) {
			// Depth-first: a heading's nested topics are removed before the heading, so no
			// descendant stays cached after its parent is gone.
			if (topic.isHeading()) {
				clearPlanFromCache(((HeadingBean) topic).getTopicList().toArray());
			}
			cache.remove(topic);
		}
	}
	
	private void initializeDmpBean(DataManagementPlanBean dmpBean) {
		initializeBeanList(dmpBean.getTopics(), dmpBean.getDefinition().getTopics());
	}

	private void initializeBeanList(TopicList planTopicList, TopicDefinitionList topicDefinitionList) {
		Iterator<TopicBean> planTopicListIter = planTopicList.iterator();
		Iterator<TopicDefinitionBean> definitionTopicListIter = topicDefinitionList.iterator();
		// Plan topics and definitions are walked in step, each plan topic consuming one
		// definition, so the definition list must be at least as long as the plan list or next()
		// throws. Example: plan [A, C] against definitions [A, B, C]: A matches; C meets B, so B
		// is inserted before C and the walk resumes at B; C then meets C and matches.
		while (planTopicListIter.hasNext()) {
			TopicBean planTopic = planTopicListIter.next();
			TopicDefinitionBean definitionTopic = definitionTopicListIter.next();
			if (planTopic.getDefinition().getPrimaryIdentifier().equals(definitionTopic.getPrimaryIdentifier())) {
				// Recursion needs both sides to be headings; a heading definition matched by a
				// plan topic that is not a HeadingBean is left alone.
				if (definitionTopic.isHeadingDefinition() && (planTopic instanceof HeadingBean)) {
					initializeBeanList(((HeadingBean)planTopic).getTopicList(), 
							((HeadingDefinitionBean)definitionTopic).getTopicDefinitionList());
				}
			} else {
				// The unmatched plan topic is kept as the anchor. After the insert the iterator is
				// rebuilt, since the list changed under the old one, so the next pass compares
				// that same plan topic with the following definition.
				addTopic(planTopicList, definitionTopic, planTopic);
				// restart iteration and position it just after the newly added topic
				planTopicListIter = planTopicList.iterator();
				while (planTopicListIter.hasNext()) {
					planTopic = planTopicListIter.next();
					if (planTopic.getDefinition().getPrimaryIdentifier().equals(definitionTopic.getPrimaryIdentifier())) {
						break;
					}
				}
			}
		}
		// Definitions left after every plan topic has been paired are absent from the plan's tail;
		// they are added with no anchor, so each stays where the creation call puts it.
		while (definitionTopicListIter.hasNext()) {
			TopicDefinitionBean definitionTopic = definitionTopicListIter.next();
			addTopic(planTopicList, definitionTopic, null);
		}
	}

	private void addTopic(TopicList planTopicList, TopicDefinitionBean definitionTopic, TopicBean planTopic) {
		// newTopic stays null when the definition is neither a field nor a heading, or is a field
		// whose representation is none of the eight value classes below; nothing is then added or
		// moved.
		Object newTopic = null;
		if (definitionTopic instanceof FieldDefinitionBean) {
			// The branches differ only in the type argument that the cast passes to addNewField.
			if (((FieldDefinitionBean<?>)definitionTopic).getRepresentation().equals(StringValueBean.class)) {
				FieldDefinitionBean<StringValueBean> planFieldDef = (FieldDefinitionBean<StringValueBean>) definitionTopic;
				newTopic = planTopicList.addNewField(planFieldDef.getPrimaryIdentifier(), planFieldDef.getRepresentation());			
			} else if (((FieldDefinitionBean<?>)definitionTopic).getRepresentation().equals(LongStringValueBean.class)) {
				FieldDefinitionBean<LongStringValueBean> planFieldDef = (FieldDefinitionBean<LongStringValueBean>) definitionTopic;
				newTopic = planTopicList.addNewField(planFieldDef.getPrimaryIdentifier(), planFieldDef.getRepresentation());			
			} else if (((FieldDefinitionBean<?>)definitionTopic).getRepresentation().equals(TextBean.class)) {
				FieldDefinitionBean<TextBean> planFieldDef = (FieldDefinitionBean<TextBean>) definitionTopic;
				newTopic = planTopicList.addNewField(planFieldDef.getPrimaryIdentifier(), planFieldDef.getRepresentation());			
			} else if (((FieldDefinitionBean<?>)definitionTopic).getRepresentation().equals(TextBeanList.class)) {
				FieldDefinitionBean<TextBeanList> planFieldDef = (FieldDefinitionBean<TextBeanList>) definitionTopic;
				newTopic = planTopicList.addNewField(planFieldDef.getPrimaryIdentifier(), planFieldDef.getRepresentation());			
			} else if (((FieldDefinitionBean<?>)definitionTopic).getRepresentation().equals(StringBeanList.class)) {
				FieldDefinitionBean<StringBeanList> planFieldDef = (FieldDefinitionBean<StringBeanList>) definitionTopic;
				newTopic = planTopicList.addNewField(planFieldDef.getPrimaryIdentifier(), planFieldDef.getRepresentation());			
			} else if (((FieldDefinitionBean<?>)definitionTopic).getRepresentation().equals(IntegerValueBean.class)) {
				FieldDefinitionBean<IntegerValueBean> planFieldDef = (FieldDefinitionBean<IntegerValueBean>) definitionTopic;
				newTopic = planTopicList.addNewField(planFieldDef.getPrimaryIdentifier(), planFieldDef.getRepresentation());			
			} else if (((FieldDefinitionBean<?>)definitionTopic).getRepresentation().equals(BooleanValueBean.class)) {
				FieldDefinitionBean<BooleanValueBean> planFieldDef = (FieldDefinitionBean<BooleanValueBean>) definitionTopic;
				newTopic = planTopicList.addNewField(planFieldDef.getPrimaryIdentifier(), planFieldDef.getRepresentation());			
			} else if (((FieldDefinitionBean<?>)definitionTopic).getRepresentation().equals(DateValueBean.class)) {
				FieldDefinitionBean<DateValueBean> planFieldDef = (FieldDefinitionBean<DateValueBean>) definitionTopic;
				newTopic = planTopicList.addNewField(planFieldDef.getPrimaryIdentifier(), planFieldDef.getRepresentation());			
			}
		} else if (definitionTopic instanceof HeadingDefinitionBean) {
			HeadingDefinitionBean headingDef = (HeadingDefinitionBean) definitionTopic;
			newTopic = planTopicList.addNewHeading(headingDef.getPrimaryIdentifier());
			// The new heading gets its whole subtree built straight from its definition, with no
			// matching against existing children.
			initializeHeadingBean((HeadingBean) newTopic);
		}
		// With an anchor the new topic is moved in front of the unmatched plan topic, keeping plan
		// order aligned with definition order.
		if ((newTopic != null) && (planTopic != null)) {
			planTopicList.moveBefore(newTopic, planTopic);
		}
	}

	private void initializeHeadingBean(HeadingBean heading) {
		// Every child definition gets a new topic in definition order, recursing into nested
		// headings; a field with a representation outside the eight listed classes is skipped.
		for (TopicDefinitionBean headingChildDefBean : heading.getDefinition().getTopicDefinitionList()) {
			if (headingChildDefBean instanceof FieldDefinitionBean) {
				if (((FieldDefinitionBean<?>)headingChildDefBean).getRepresentation().equals(StringValueBean.class)) {
					FieldDefinitionBean<StringValueBean> childDef = (FieldDefinitionBean<StringValueBean>) headingChildDefBean;
					heading.getTopicList().addNewField(childDef.getPrimaryIdentifier(), childDef.getRepresentation());			
				} else if (((FieldDefinitionBean<?>)headingChildDefBean).getRepresentation().equals(LongStringValueBean.class)) {
					FieldDefinitionBean<LongStringValueBean> childDef = (FieldDefinitionBean<LongStringValueBean>) headingChildDefBean;
					heading.getTopicList().addNewField(childDef.getPrimaryIdentifier(), childDef.getRepresentation());			
				} else if (((FieldDefinitionBean<?>)headingChildDefBean).getRepresentation().equals(TextBean.class)) {
					FieldDefinitionBean<TextBean> childDef = (FieldDefinitionBean<TextBean>) headingChildDefBean;
					heading.getTopicList().addNewField(childDef.getPrimaryIdentifier(), childDef.getRepresentation());			
				} else if (((FieldDefinitionBean<?>)headingChildDefBean).getRepresentation().equals(TextBeanList.class)) {
					FieldDefinitionBean<TextBeanList> childDef = (FieldDefinitionBean<TextBeanList>) headingChildDefBean;
					heading.getTopicList().addNewField(childDef.getPrimaryIdentifier(), childDef.getRepresentation());	
				} else if (((FieldDefinitionBean<?>)headingChildDefBean).getRepresentation().equals(StringBeanList.class)) {
					FieldDefinitionBean<StringBeanList> childDef = (FieldDefinitionBean<StringBeanList>) headingChildDefBean;
					heading.getTopicList().addNewField(childDef.getPrimaryIdentifier(), childDef.getRepresentation());
				} else if (((FieldDefinitionBean<?>)headingChildDefBean).getRepresentation().equals(IntegerValueBean.class)) {
					FieldDefinitionBean<IntegerValueBean> childDef = (FieldDefinitionBean<IntegerValueBean>) headingChildDefBean;
					heading.getTopicList().addNewField(childDef.getPrimaryIdentifier(), childDef.getRepresentation());
				} else if (((FieldDefinitionBean<?>)headingChildDefBean).getRepresentation().equals(BooleanValueBean.class)) {
					FieldDefinitionBean<BooleanValueBean> childDef = (FieldDefinitionBean<BooleanValueBean>) headingChildDefBean;
					heading.getTopicList().addNewField(childDef.getPrimaryIdentifier(), childDef.getRepresentation());
				} else if (((FieldDefinitionBean<?>)headingChildDefBean).getRepresentation().equals(DateValueBean.class)) {
					FieldDefinitionBean<DateValueBean> childDef = (FieldDefinitionBean<DateValueBean>) headingChildDefBean;
					heading.getTopicList().addNewField(childDef.getPrimaryIdentifier(), childDef.getRepresentation());			
				}
			} else if (headingChildDefBean instanceof HeadingDefinitionBean) {
				HeadingDefinitionBean headingDef = (HeadingDefinitionBean) headingChildDefBean;
				HeadingBean newHeading = heading.getTopicList().addNewHeading(headingDef.getPrimaryIdentifier());
				initializeHeadingBean(newHeading);
			}
		}
	}

}
