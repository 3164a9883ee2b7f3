/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.query;

/**
 * What a query asks for, over values of type T.
 */
public interface Criteria<T> {
}
