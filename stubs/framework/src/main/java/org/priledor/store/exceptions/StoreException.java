/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.exceptions;

public class StoreException extends Exception {
	private static final long serialVersionUID = 1L;

	public StoreException(String message) {
		super(message);
	}

	public StoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
