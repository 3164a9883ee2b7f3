/*
 * Reroutes change notifications to the containing bean. If a bean is its own container, its event
 * goes on unchanged. A change to any nested bean is instead reported as an UPDATE of the
 * container, which is fetched by id from the bean cache.
 */
package org.priledor.dmp.beans.factory;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.beans.notification.IdentifiableChangeEvent;
import org.priledor.beans.notification.impl.IdentifiableChangeEventImpl;
import org.priledor.dmp.beans.DmpIDUtils;
import org.priledor.store.cache.BeanCache;
import org.priledor.store.managers.impl.ChangeManagerImpl;

public class DmpChangeManager extends ChangeManagerImpl {

	private BeanCache beanCache;

	public DmpChangeManager(BeanCache beanCache) {
		this.beanCache = beanCache;
	}

	@Override
	public void notifyChangeEvent(IdentifiableChangeEvent event) {
		// get the bean that was changed
		String beanId = event.getBean().getPrimaryIdentifier();

		// get the id of the containing bean
		String containerId = DmpIDUtils.getContainerID(beanId);

		// An id equal to its container id marks a top-level bean, so the original event goes
		// through whatever its type.
		if (beanId.equals(containerId)) {
			super.notifyChangeEvent(event);
		} else {
			// report the change as an update of the container
			IdentifiableBean containerBean = (IdentifiableBean) beanCache.get(containerId);
			// Listeners see only the container, so a nested change of any type reaches them as an
			// UPDATE.
			IdentifiableChangeEvent containerUpdateEvent = new IdentifiableChangeEventImpl(ChangeEvent.Type.UPDATE, containerBean);
			super.notifyChangeEvent(containerUpdateEvent);
		}
	}
}
