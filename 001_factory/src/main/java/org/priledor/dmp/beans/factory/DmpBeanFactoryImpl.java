package org.priledor.dmp.beans.factory;

import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.store.Workspace;

/**
 * The bean factory of a repository: it serves the workspace that hands itself to it, and builds
 * new topics through its implementation constructor. It is the initializer of the beans it builds
 * and reports itself initializing only while it builds one.
 */
public class DmpBeanFactoryImpl implements DmpBeanFactory, MutableBeanInitializer {

	private Workspace workspace;
	private DmpFactoryImplConstructorImpl implementationConstructor;
	private int depth;

	public Workspace getWorkspace() {
		return workspace;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}

	public void setImplementationConstructor(DmpFactoryImplConstructorImpl implementationConstructor) {
		this.implementationConstructor = implementationConstructor;
	}

	public boolean isInitializing() {
		return depth > 0;
	}

	public synchronized HeadingBean createHeadingBean(String containerId, String definitionId, TopicBean parent) {
		depth++;
		try {
			return getImplementationConstructor().constructHeadingBean(containerId, definitionId, parent);
		} finally {
			depth--;
		}
	}

	public synchronized <T extends FieldValueBean> FieldBean<T> createFieldBean(String containerId, String definitionId, TopicBean parent) {
		depth++;
		try {
			return getImplementationConstructor().<T> constructFieldBean(containerId, definitionId, parent);
		} finally {
			depth--;
		}
	}

	private DmpFactoryImplConstructorImpl getImplementationConstructor() {
		if (implementationConstructor == null) {
			throw new IllegalStateException("Implementation constructor has not been set.");
		}
		return implementationConstructor;
	}
}
