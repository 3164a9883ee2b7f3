/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.serialization;

import org.priledor.beans.IdentifiableBean;

public interface Serializer<S> {
	S serialize(IdentifiableBean bean);
}
