/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.access.impl;

import org.priledor.store.access.AccessRights;

/**
 * Reading and deleting, but no creating or changing.
 */
public class DeleteAccess implements AccessRights {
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
		return true;
	}
}
