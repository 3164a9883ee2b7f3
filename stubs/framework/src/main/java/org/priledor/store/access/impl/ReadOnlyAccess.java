/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.access.impl;

import org.priledor.store.access.AccessRights;

/**
 * Reading only.
 */
public class ReadOnlyAccess implements AccessRights {
	public boolean canRead() {
		return true;
	}

	public boolean canCreate() {
		return false;
	}

	public boolean canUpdate() {
		return false;
	}

	public boolean canDelete() {
		return false;
	}
}
