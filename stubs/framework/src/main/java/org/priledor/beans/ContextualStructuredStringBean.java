/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans;

import java.util.Map;

/**
 * An XHTML string in one language, with further keys such as its type.
 */
public interface ContextualStructuredStringBean {
	String getLanguage();

	Map<Enum<?>, Object> getKeyMap();

	String getXhtml();

	void setXhtml(String xhtml);
}
