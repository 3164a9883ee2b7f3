/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.exceptions;

public class InvalidCriteriaException extends StoreException {
	private static final long serialVersionUID = 1L;

	public InvalidCriteriaException(String message) {
		super(message);
	}
}
