/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.notification.impl;

import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.notification.IdentifiableChangeEvent;

public class IdentifiableChangeEventImpl implements IdentifiableChangeEvent {
	private final Type type;
	private final IdentifiableBean bean;

	public IdentifiableChangeEventImpl(Type type, IdentifiableBean bean) {
		this.type = type;
		this.bean = bean;
	}

	public Type getType() {
		return type;
	}

	public IdentifiableBean getBean() {
		return bean;
	}
}
