/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.notification;

import org.priledor.beans.IdentifiableBean;

/**
 * A change of one identifiable bean.
 */
public interface IdentifiableChangeEvent extends ChangeEvent {
	IdentifiableBean getBean();
}
