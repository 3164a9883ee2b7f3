/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.repository;

import java.util.Set;

import org.priledor.beans.deserialization.MutableDeserializer;
import org.priledor.beans.factory.BeanFactory;
import org.priledor.beans.serialization.Serializer;
import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.exceptions.ObjectNotFoundException;
import org.priledor.store.exceptions.StoreException;
import org.priledor.store.managers.AccessManager;
import org.priledor.store.managers.ChangeManager;
import org.priledor.store.managers.LocalLockManager;
import org.priledor.store.repository.notification.SaveListener;

/**
 * The repository behind a client workspace: containers of source type S, saved locally and, when
 * it has a server, committed to or reverted from it. It supplies the tools the workspace uses to
 * turn sources into beans and back, and to track changes, locks and rights.
 */
public interface ClientWorkspaceRepository<S> {
	S get(String id) throws ObjectNotFoundException;

	Set<S> get(Set<String> ids) throws ObjectNotFoundException;

	/**
	 * @return whether the item exists, locally or at the server
	 */
	boolean exists(String id);

	/**
	 * @return the handle of the save, as in the save event the repository sends
	 */
	String save(String contextId, Set<S> additions, Set<S> updates, Set<S> deletions) throws StoreException;

	String save(String contextId, Set<S> additions, Set<S> updates, Set<S> deletions, String message)
			throws StoreException;

	void addSaveListener(SaveListener listener);

	ClientWorkspaceCatalog getCatalog();

	ClientWorkspaceCatalog refreshCatalog();

	/**
	 * @return the saved changes not committed yet
	 */
	ChangeSet<String> getUncommitedChanges();

	/**
	 * @return the handle of the operation, as in the save event it sends
	 */
	String commitChanges(String id) throws StoreException;

	String commitAllChanges() throws StoreException;

	String revertChanges(String id);

	String revertAllChanges();

	void setOffline(boolean offline);

	/**
	 * @return the context that stands for the whole repository
	 */
	String getBaseContext();

	LocalLockManager getLockManager();

	ChangeManager getChangeManager();

	AccessManager getAccessManager();

	BeanFactory getBeanFactory();

	MutableDeserializer<S> getDeserializer();

	Serializer<S> getSerializer();

	/**
	 * @return whether sources must be deserialized into beans
	 */
	boolean mustDeserialize();
}
