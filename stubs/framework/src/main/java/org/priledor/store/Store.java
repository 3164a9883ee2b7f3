/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store;

import org.priledor.beans.IdentifiableBean;
import org.priledor.store.exceptions.InsufficientRightsException;
import org.priledor.store.exceptions.ObjectNotFoundException;

/**
 * Where beans are read from.
 */
public interface Store {
	<B extends IdentifiableBean> B getBean(Class<B> beanClass, String beanId) throws ObjectNotFoundException, InsufficientRightsException;
}
