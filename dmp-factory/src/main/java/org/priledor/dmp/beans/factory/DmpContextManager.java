/*
 * Ties saving and context lookup to container ids: only an id that is its own container can be
 * saved, and any id's context set holds just its container id.
 */
package org.priledor.dmp.beans.factory;

import java.util.HashSet;
import java.util.Set;

import org.priledor.dmp.beans.DmpIDUtils;
import org.priledor.store.managers.impl.ContextManagerImpl;

public class DmpContextManager extends ContextManagerImpl {

	public boolean canSave(String id) {
		return id.equals(DmpIDUtils.getContainerID(id));
	}

	public Set<String> getContexts(String id) {
		Set<String> contexts = new HashSet<String>();
		String containerId = DmpIDUtils.getContainerID(id);

		contexts.add(containerId);

		return contexts;
	}
}
