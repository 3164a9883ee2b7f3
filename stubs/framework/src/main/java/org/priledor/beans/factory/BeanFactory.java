/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.factory;

import org.priledor.store.Workspace;

/**
 * Creates beans for the workspace it serves; the workspace hands itself to the factory of its
 * repository, so that beans can load other beans and report their changes there.
 */
public interface BeanFactory {
	Workspace getWorkspace();

	void setWorkspace(Workspace workspace);
}
