/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.query;

/**
 * What a query found.
 */
public interface SearchResult {
}
