/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.serialization;

import org.priledor.beans.IdentifiableBean;

/**
 * Creates the empty source a bean is written into.
 */
public interface SourceInitializer<S> {
	S initializeSource(Class<? extends S> targetClass, IdentifiableBean bean);
}
