/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.factory.BeanFactory;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.beans.notification.IdentifiableChangeEvent;
import org.priledor.beans.serialization.Serializer;
import org.priledor.store.Workspace;
import org.priledor.store.cache.LockingBeanCache;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.exceptions.InsufficientRightsException;
import org.priledor.store.exceptions.ObjectNotFoundException;
import org.priledor.store.exceptions.StoreException;
import org.priledor.store.managers.AccessManager;
import org.priledor.store.managers.ChangeManager;
import org.priledor.store.repository.ClientWorkspaceRepository;
import org.priledor.store.repository.notification.SaveEvent;
import org.priledor.store.repository.notification.SaveListener;

/**
 * A workspace over a client workspace repository whose containers have source type S.
 * <ul>
 * <li>Beans are read through the cache; a bean not cached is read from the repository as a
 * container, deserialized (unless the workspace takes sources as beans) and cached. Loading
 * records no change.</li>
 * <li>Changes go to the repository's change manager, and the changed container is locked in the
 * cache until it is saved.</li>
 * <li>A save serializes the changed containers of the context from the cache and hands them to the
 * repository.</li>
 * <li>The workspace listens to the repository's saves. A save whose handle is not one of the
 * workspace's (see {@link #addSaveOperation(String)}) drops the containers it names from the
 * cache, with their nested beans, so the next read gets the new file; not dropped are containers
 * with unsaved changes here and containers read after that save.</li>
 * </ul>
 */
public class WorkspaceImpl<S> implements Workspace, SaveListener {
	private final Log logger = LogFactory.getLog(getClass());
	private final String contextId;
	private final boolean mustDeserialize;
	private final Set<String> saveOperations = new HashSet<String>();
	/** When each cached container was read, as {@link System#nanoTime()}. */
	private final Map<String, Long> readTimes = new HashMap<String, Long>();
	private ClientWorkspaceRepository<S> repository;
	private LockingBeanCache lockingBeanCache;

	/**
	 * @param contextId the context that stands for the whole workspace
	 * @param mustDeserialize whether repository sources are deserialized into beans; if not they
	 *            are taken as the beans themselves
	 */
	public WorkspaceImpl(String contextId, boolean mustDeserialize) {
		this.contextId = contextId;
		this.mustDeserialize = mustDeserialize;
	}

	public String getContextId() {
		return contextId;
	}

	/**
	 * Sets the repository, hands this workspace to the repository's bean factory and listens to
	 * the repository's saves.
	 */
	public void setWorksapceRepository(ClientWorkspaceRepository<S> repository) {
		this.repository = repository;
		repository.getBeanFactory().setWorkspace(this);
		repository.addSaveListener(this);
	}

	public void setLockingBeanCache(LockingBeanCache lockingBeanCache) {
		this.lockingBeanCache = lockingBeanCache;
	}

	public LockingBeanCache getLockingBeanCache() {
		return lockingBeanCache;
	}

	public BeanFactory getBeanFactory() {
		return getRepository().getBeanFactory();
	}

	/**
	 * @throws ObjectNotFoundException when the bean is not cached and the repository has no
	 *             container with that id
	 * @throws InsufficientRightsException when the bean may not be read
	 */
	public synchronized <B extends IdentifiableBean> B getBean(Class<B> beanClass, String beanId)
			throws ObjectNotFoundException, InsufficientRightsException {
		LockingBeanCache cache = getCache();
		IdentifiableBean cached = cache.get(beanId);
		if (cached != null) {
			return beanClass.cast(cached);
		}

		ClientWorkspaceRepository<S> repository = getRepository();
		S source = repository.get(beanId);
		readTimes.put(beanId, System.nanoTime());
		B bean = mustDeserialize ? repository.getDeserializer().deserialize(beanClass, source) : beanClass.cast(source);
		if (!repository.getAccessManager().getRights(bean).canRead()) {
			// the populator may have cached nested beans already
			cache.removeContainer(beanId);
			readTimes.remove(beanId);
			throw new InsufficientRightsException("No right to read " + beanId + ".");
		}
		cache.add(bean);
		return bean;
	}

	/**
	 * Passes the change to the repository's change manager and locks the changed bean's container
	 * in the cache. A created bean is cached; a deleted nested bean leaves the cache, while a
	 * deleted container stays until the deletion is saved.
	 */
	public synchronized void notifyChangeEvent(IdentifiableChangeEvent change) {
		getRepository().getChangeManager().notifyChangeEvent(change);

		LockingBeanCache cache = getCache();
		IdentifiableBean bean = change.getBean();
		String containerId = getContainerId(bean);
		if (change.getType() == ChangeEvent.Type.CREATE && !cache.contains(bean.getPrimaryIdentifier())) {
			cache.add(bean);
		} else if (change.getType() == ChangeEvent.Type.DELETE && !containerId.equals(bean.getPrimaryIdentifier())) {
			cache.remove(bean);
		}
		if (!cache.lock(containerId)) {
			logger.warn("Changed container " + containerId + " is not in the cache; it cannot be saved from here.");
		}
	}

	/**
	 * Saves the changed containers of the context: the change manager's save set is serialized
	 * from the cache (deleted containers too, as they were last) and handed to the repository.
	 * Nothing is written unless every container may be created, changed or deleted as asked.
	 *
	 * @return the handle of the repository's save
	 */
	public synchronized String save(String contextId) throws StoreException {
		ClientWorkspaceRepository<S> repository = getRepository();
		ChangeManager changeManager = repository.getChangeManager();
		AccessManager accessManager = repository.getAccessManager();
		Serializer<S> serializer = repository.getSerializer();
		ChangeSet<String> saveSet = changeManager.getSaveSet(contextId);

		Set<S> additions = new LinkedHashSet<S>();
		for (String id : saveSet.getAdditions()) {
			IdentifiableBean bean = getChangedBean(id);
			if (!accessManager.getRights(bean.getBeanType()).canCreate()) {
				throw new InsufficientRightsException("No right to create " + id + ".");
			}
			additions.add(serializer.serialize(bean));
		}
		Set<S> updates = new LinkedHashSet<S>();
		for (String id : saveSet.getUpdates()) {
			IdentifiableBean bean = getChangedBean(id);
			if (!accessManager.getRights(bean).canUpdate()) {
				throw new InsufficientRightsException("No right to change " + id + ".");
			}
			updates.add(serializer.serialize(bean));
		}
		Set<S> deletions = new LinkedHashSet<S>();
		for (String id : saveSet.getDeletions()) {
			IdentifiableBean bean = getChangedBean(id);
			if (!accessManager.getRights(bean).canDelete()) {
				throw new InsufficientRightsException("No right to delete " + id + ".");
			}
			deletions.add(serializer.serialize(bean));
		}

		String handle = repository.save(contextId, additions, updates, deletions);
		addSaveOperation(handle);
		changeManager.notifySave(contextId);

		LockingBeanCache cache = getCache();
		List<String> saved = new ArrayList<String>(saveSet.getAdditions());
		saved.addAll(saveSet.getUpdates());
		for (String id : saved) {
			cache.unlock(id);
		}
		for (String id : saveSet.getDeletions()) {
			cache.removeContainer(id);
			readTimes.remove(id);
		}
		return handle;
	}

	/**
	 * Records the handle of an operation this workspace asked the repository for, so that its save
	 * event does not drop cached beans.
	 */
	protected synchronized void addSaveOperation(String handle) {
		if (handle != null) {
			saveOperations.add(handle);
		}
	}

	public synchronized void saveCompleted(SaveEvent event) {
		if (saveOperations.remove(event.getHandle()) || lockingBeanCache == null) {
			return;
		}
		for (String id : event.getIds()) {
			if (lockingBeanCache.isLocked(id)) {
				logger.warn("Container " + id + " was saved by someone else while it has unsaved changes here; "
						+ "the cached container is kept.");
				continue;
			}
			Long readTime = readTimes.get(id);
			if (readTime != null && readTime.longValue() - event.getNanoTime() > 0) {
				// read after that save, so it is up to date
				continue;
			}
			lockingBeanCache.removeContainer(id);
			readTimes.remove(id);
		}
	}

	private IdentifiableBean getChangedBean(String id) throws StoreException {
		IdentifiableBean bean = getCache().get(id);
		if (bean == null) {
			throw new StoreException("Changed container " + id + " is not in the workspace's cache.");
		}
		return bean;
	}

	private static String getContainerId(IdentifiableBean bean) {
		return bean.getContainerIdentifier() != null ? bean.getContainerIdentifier() : bean.getPrimaryIdentifier();
	}

	private ClientWorkspaceRepository<S> getRepository() {
		if (repository == null) {
			throw new IllegalStateException("Workspace repository has not been set.");
		}
		return repository;
	}

	private LockingBeanCache getCache() {
		if (lockingBeanCache == null) {
			throw new IllegalStateException("Bean cache has not been set.");
		}
		return lockingBeanCache;
	}
}
