/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.serialization;

/**
 * Casts a populated source to the class the serializer was asked for.
 */
public interface SourceCaster<S> {
	<T extends S> T cast(Class<T> targetClass, S source);
}
