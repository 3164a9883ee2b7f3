/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.cache.impl;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.priledor.beans.IdentifiableBean;
import org.priledor.store.cache.LockingBeanCache;

/**
 * Holds beans through soft references, so the garbage collector may take those nobody else uses
 * when memory runs short; locked beans are also held strongly and stay. A locked container keeps
 * the beans inside it alive, as it refers to them.
 */
public class SoftLockingBeanCache implements LockingBeanCache {
	private final Map<String, BeanReference> beans = new HashMap<String, BeanReference>();
	private final Map<String, IdentifiableBean> lockedBeans = new HashMap<String, IdentifiableBean>();
	private final ReferenceQueue<IdentifiableBean> clearedReferences = new ReferenceQueue<IdentifiableBean>();

	public synchronized void add(IdentifiableBean bean) {
		purge();
		String id = bean.getPrimaryIdentifier();
		beans.put(id, new BeanReference(id, bean, clearedReferences));
		if (lockedBeans.containsKey(id)) {
			lockedBeans.put(id, bean);
		}
	}

	public synchronized IdentifiableBean get(String id) {
		purge();
		IdentifiableBean bean = lockedBeans.get(id);
		if (bean == null) {
			BeanReference reference = beans.get(id);
			bean = reference != null ? reference.get() : null;
		}
		return bean;
	}

	public boolean contains(String id) {
		return get(id) != null;
	}

	public synchronized void remove(IdentifiableBean bean) {
		purge();
		beans.remove(bean.getPrimaryIdentifier());
		lockedBeans.remove(bean.getPrimaryIdentifier());
	}

	public synchronized boolean lock(String id) {
		IdentifiableBean bean = get(id);
		if (bean == null) {
			return false;
		}
		lockedBeans.put(id, bean);
		return true;
	}

	public synchronized void unlock(String id) {
		lockedBeans.remove(id);
	}

	public synchronized boolean isLocked(String id) {
		return lockedBeans.containsKey(id);
	}

	public synchronized void removeContainer(String containerId) {
		purge();
		beans.remove(containerId);
		lockedBeans.remove(containerId);
		for (Iterator<BeanReference> i = beans.values().iterator(); i.hasNext();) {
			IdentifiableBean bean = i.next().get();
			if (bean != null && containerId.equals(bean.getContainerIdentifier())) {
				i.remove();
			}
		}
		for (Iterator<IdentifiableBean> i = lockedBeans.values().iterator(); i.hasNext();) {
			if (containerId.equals(i.next().getContainerIdentifier())) {
				i.remove();
			}
		}
	}

	/**
	 * Drops the entries whose beans the garbage collector took.
	 */
	private void purge() {
		Reference<? extends IdentifiableBean> cleared;
		while ((cleared = clearedReferences.poll()) != null) {
			String id = ((BeanReference) cleared).id;
			if (beans.get(id) == cleared) {
				beans.remove(id);
			}
		}
	}

	private static class BeanReference extends SoftReference<IdentifiableBean> {
		private final String id;

		BeanReference(String id, IdentifiableBean bean, ReferenceQueue<IdentifiableBean> queue) {
			super(bean, queue);
			this.id = id;
		}
	}
}
