/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.exceptions;

public class ObjectNotFoundException extends StoreException {
	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String id) {
		super("Object not found (" + id + ").");
	}
}
