/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.access.impl;

import org.priledor.store.access.AccessRights;

/**
 * Everything may be done.
 */
public class FullAccess implements AccessRights {
	public boolean canRead() {
		return true;
	}

	public boolean canCreate() {
		return true;
	}

	public boolean canUpdate() {
		return true;
	}

	public boolean canDelete() {
		return true;
	}
}
