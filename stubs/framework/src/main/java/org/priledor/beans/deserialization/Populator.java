/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.deserialization;

import org.priledor.beans.IdentifiableBean;

/**
 * Fills a constructed bean from its source.
 */
public interface Populator<S> {
	void populate(IdentifiableBean bean, S source);
}
