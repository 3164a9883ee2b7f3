/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.repository.notification.impl;

import org.priledor.store.repository.notification.SaveEvent;

/**
 * A save event, stamped with the time it is made.
 */
public class SaveEventImpl implements SaveEvent {
	private final String handle;
	private final String[] ids;
	private final long nanoTime;

	public SaveEventImpl(String handle, String[] ids) {
		this.handle = handle;
		this.ids = ids.clone();
		this.nanoTime = System.nanoTime();
	}

	public String getHandle() {
		return handle;
	}

	public String[] getIds() {
		return ids.clone();
	}

	public long getNanoTime() {
		return nanoTime;
	}
}
