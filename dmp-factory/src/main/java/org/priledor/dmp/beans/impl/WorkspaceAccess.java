package org.priledor.dmp.beans.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.beans.notification.impl.IdentifiableChangeEventImpl;
import org.priledor.dmp.beans.factory.DmpBeanFactory;
import org.priledor.store.Workspace;
import org.priledor.store.exceptions.StoreException;

/**
 * How plan beans reach the workspace their factory serves: to load the definitions they were made
 * after and to report their changes.
 */
final class WorkspaceAccess {

	private WorkspaceAccess() {
	}

	/**
	 * @return the bean the workspace holds or reads
	 * @throws IllegalStateException when the factory serves no workspace or the bean cannot be read
	 */
	static <B extends IdentifiableBean> B getBean(DmpBeanFactory factory, Class<B> beanClass, String id) {
		Workspace workspace = factory.getWorkspace();
		if (workspace == null) {
			// Loading cannot go on without a workspace, unlike reporting below.
			throw new IllegalStateException("No workspace to load " + id + " from.");
		}
		try {
			return workspace.getBean(beanClass, id);
		} catch (StoreException e) {
			// The StoreException is kept as the cause.
			throw new IllegalStateException("Cannot load " + id + ".", e);
		}
	}

	/**
	 * Reports a change to the workspace; without a workspace there is nobody to tell.
	 */
	static void notifyChangeEvent(DmpBeanFactory factory, ChangeEvent.Type type, IdentifiableBean bean) {
		Workspace workspace = factory.getWorkspace();
		if (workspace != null) {
			workspace.notifyChangeEvent(new IdentifiableChangeEventImpl(type, bean));
		}
	}
}
