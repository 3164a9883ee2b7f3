/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store;

/**
 * A workspace kept on the client, over a repository that may work offline.
 */
public interface ClientWorkspace extends Workspace {
}
