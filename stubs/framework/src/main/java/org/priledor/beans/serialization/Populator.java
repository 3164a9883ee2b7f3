/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.serialization;

import org.priledor.beans.IdentifiableBean;

/**
 * Writes a bean into an initialized source.
 */
public interface Populator<S> {
	void populate(S source, IdentifiableBean bean);
}
