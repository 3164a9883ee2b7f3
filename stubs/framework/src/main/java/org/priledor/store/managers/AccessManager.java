/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.managers;

import org.priledor.beans.IdentifiableBean;
import org.priledor.store.access.AccessRights;

/**
 * Says what may be done with a bean, or with beans of a type (such as creating them).
 */
public interface AccessManager {
	AccessRights getRights(IdentifiableBean bean);

	AccessRights getRights(Class<? extends IdentifiableBean> beanClass);
}
