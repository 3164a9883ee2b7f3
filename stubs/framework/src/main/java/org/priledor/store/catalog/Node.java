/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.catalog;

import java.util.Calendar;

import org.priledor.beans.IdentifiableBean;
import org.priledor.text.ContextualTextSet;

/**
 * A catalog entry: one stored item with its names.
 */
public interface Node {
	String getId();

	/**
	 * @return the bean interface of the item, or null when not known
	 */
	Class<? extends IdentifiableBean> getBeanType();

	ContextualTextSet getName();

	ContextualTextSet getDocumentation();

	/**
	 * @return the context the item belongs to, or null when there is none
	 */
	String getContextId();

	/**
	 * @return when the item was last changed at its source, or null when not known
	 */
	Calendar getTimestamp();
}
