package org.priledor.dmp.beans.factory;

import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.store.Workspace;

/**
 * The bean factory of a repository: it serves the workspace that hands itself to it, and builds
 * new topics through its implementation constructor. It is also the initializer of the beans it
 * builds.
 */
public class DmpBeanFactoryImpl implements DmpBeanFactory, MutableBeanInitializer {

	/**
	 * Null until the workspace hands itself over through setWorkspace.
	 */
	private Workspace workspace;
	private DmpFactoryImplConstructorImpl implementationConstructor;

	public Workspace getWorkspace() {
		return workspace;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}

	public void setImplementationConstructor(DmpFactoryImplConstructorImpl implementationConstructor) {
		this.implementationConstructor = implementationConstructor;
	}

	/**
	 * @return false: building a new topic sets nothing on it, so the beans this factory builds
	 *         report every change made to them
	 */
	public boolean isInitializing() {
		// Always false, so beans built here report every change made through their setters.
		return false;
	}

	public HeadingBean createHeadingBean(String containerId, String definitionId, TopicBean parent) {
		return getImplementationConstructor().constructHeadingBean(containerId, definitionId, parent);
	}

	public <T extends FieldValueBean> FieldBean<T> createFieldBean(String containerId, String definitionId, TopicBean parent) {
		// The type argument is erased at run time; nothing checks T against the definition's
		// representation.
		return getImplementationConstructor().<T> constructFieldBean(containerId, definitionId, parent);
	}

	private DmpFactoryImplConstructorImpl getImplementationConstructor() {
		if (implementationConstructor == null) {
			// Fails here with a clear message instead of a NullPointerException inside the create
			// methods.
			throw new IllegalStateException("Implementation constructor has not been set.");
		}
		return implementationConstructor;
	}
}
