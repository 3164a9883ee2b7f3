/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.repository.file.container;

import java.io.File;

import org.priledor.store.catalog.Catalog;
import org.priledor.store.exceptions.InvalidCriteriaException;
import org.priledor.store.exceptions.ObjectNotFoundException;
import org.priledor.store.query.Criteria;
import org.priledor.store.query.SearchResult;

/**
 * Knows how a snapshot repository keeps its containers of type S as files: where each goes
 * (paths relative to the repository's workspace folder), how it is read and written, and its id.
 */
public interface SnapshotRepositoryManager<S> {
	Catalog getCatalog(File workspace);

	/**
	 * @return the folders, relative to the workspace folder, that hold the context's containers
	 */
	String[] getContextFilePaths(String contextId);

	/**
	 * @return the path, relative to the workspace folder, of the container with that id
	 */
	String getContainerFilePath(String id);

	boolean contains(File container, String id);

	S get(File container, String id) throws ObjectNotFoundException;

	SearchResult query(Criteria<?> criteria, File... containers) throws InvalidCriteriaException;

	/**
	 * @return the context that stands for the whole repository
	 */
	String getBaseContext();

	/**
	 * @return the path, relative to the workspace folder, the container is saved to
	 */
	String getFilePath(String contextId, S container);

	void save(File file, S container);

	String getId(S container);
}
