/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.access;

/**
 * What may be done with a bean (or with beans of a type).
 */
public interface AccessRights {
	boolean canRead();

	boolean canCreate();

	boolean canUpdate();

	boolean canDelete();
}
