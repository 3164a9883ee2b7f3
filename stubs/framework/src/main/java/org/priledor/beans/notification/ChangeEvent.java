/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.notification;

public interface ChangeEvent {
	enum Type {
		CREATE, UPDATE, DELETE
	}

	Type getType();
}
