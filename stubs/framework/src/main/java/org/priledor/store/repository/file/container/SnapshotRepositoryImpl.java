/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.store.repository.file.container;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.priledor.store.exceptions.ObjectNotFoundException;
import org.priledor.store.exceptions.StoreException;
import org.priledor.store.repository.notification.SaveEvent;
import org.priledor.store.repository.notification.SaveListener;
import org.priledor.store.repository.notification.impl.SaveEventImpl;

/**
 * A repository that keeps each container as one file. The files live in the folder "workspace"
 * under the repository's root folder, where its manager says; the root folder is left for the
 * repository's own bookkeeping. Save listeners are told of each save on a thread of their own.
 */
public class SnapshotRepositoryImpl<S> {
	protected final Log logger = LogFactory.getLog(getClass());
	protected final File root;
	protected final File workspace;

	private final List<SaveListener> saveListeners = new CopyOnWriteArrayList<SaveListener>();
	private SnapshotRepositoryManager<S> mutableManager;

	/**
	 * @param path the root folder; it and its workspace folder are created when missing
	 */
	public SnapshotRepositoryImpl(String path) {
		root = new File(path);
		workspace = new File(root, "workspace");
		if (!workspace.exists() && !workspace.mkdirs()) {
			throw new RuntimeException("Cannot create repository workspace (" + workspace + ").");
		}
	}

	public SnapshotRepositoryManager<S> getMutableManager() {
		if (mutableManager == null) {
			throw new IllegalStateException("Repository manager has not been set.");
		}
		return mutableManager;
	}

	public void setMutableRepositoryManager(SnapshotRepositoryManager<S> mutableManager) {
		this.mutableManager = mutableManager;
	}

	public void addSaveListener(SaveListener listener) {
		saveListeners.add(listener);
	}

	public boolean contains(String id) {
		return getMutableManager().contains(getContainerFile(id), id);
	}

	public S get(String id) throws ObjectNotFoundException {
		if (!contains(id)) {
			throw new ObjectNotFoundException(id);
		}
		return getMutableManager().get(getContainerFile(id), id);
	}

	public Set<S> get(Set<String> ids) throws ObjectNotFoundException {
		Set<S> containers = new LinkedHashSet<S>();
		for (String id : ids) {
			containers.add(get(id));
		}
		return containers;
	}

	public String save(String contextId, Set<S> additions, Set<S> updates, Set<S> deletions) throws StoreException {
		return save(contextId, additions, updates, deletions, null);
	}

	/**
	 * Writes the added and updated containers and deletes the files of the deleted ones, then tells
	 * the save listeners (when anything was saved). An addition whose file already exists is
	 * refused before anything is written.
	 *
	 * @param message what the save is for; it is logged
	 * @return the handle of this save, also found in its save event
	 */
	public synchronized String save(String contextId, Set<S> additions, Set<S> updates, Set<S> deletions,
			String message) throws StoreException {
		SnapshotRepositoryManager<S> manager = getMutableManager();
		for (S container : additions) {
			if (new File(workspace, manager.getFilePath(contextId, container)).exists()) {
				throw new StoreException("Cannot add " + manager.getId(container) + ": it exists already.");
			}
		}

		String handle = UUID.randomUUID().toString();
		List<String> ids = new ArrayList<String>();
		for (S container : additions) {
			manager.save(new File(workspace, manager.getFilePath(contextId, container)), container);
			ids.add(manager.getId(container));
		}
		for (S container : updates) {
			manager.save(new File(workspace, manager.getFilePath(contextId, container)), container);
			ids.add(manager.getId(container));
		}
		for (S container : deletions) {
			File file = new File(workspace, manager.getFilePath(contextId, container));
			if (file.exists() && !file.delete()) {
				throw new StoreException("Cannot delete " + file + ".");
			}
			ids.add(manager.getId(container));
		}
		logger.debug("Saved " + ids + " in context " + contextId + " (" + handle + ")"
				+ (message != null ? ": " + message : "."));

		if (!ids.isEmpty()) {
			new Thread(new Notifier(this, new SaveEventImpl(handle, ids.toArray(new String[0])))).start();
		}
		return handle;
	}

	private File getContainerFile(String id) {
		return new File(workspace, getMutableManager().getContainerFilePath(id));
	}

	/**
	 * Tells the repository's save listeners of one save event.
	 */
	public static class Notifier implements Runnable {
		private final SnapshotRepositoryImpl<?> repository;
		private final SaveEvent event;

		public Notifier(SnapshotRepositoryImpl<?> repository, SaveEvent event) {
			this.repository = repository;
			this.event = event;
		}

		public void run() {
			for (SaveListener listener : repository.saveListeners) {
				try {
					listener.saveCompleted(event);
				} catch (RuntimeException e) {
					repository.logger.error("Save listener failed for save " + event.getHandle() + ".", e);
				}
			}
		}
	}
}
