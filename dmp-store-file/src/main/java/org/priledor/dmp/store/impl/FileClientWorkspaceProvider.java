package org.priledor.dmp.store.impl;

import org.priledor.dmp.store.DmpClientWorkspace;
import org.priledor.dmp.store.DmpClientWorkspaceProvider;
import org.priledor.dmp.store.clientrepository.file.DmpOfflineRepositoryManager;
import org.priledor.dmp.store.clientrepository.file.DmpRepositoryManager;
import org.priledor.dmp.store.clientrepository.file.FileClientWorkspaceRepository;
import org.priledor.dmp.store.clientrepository.file.LocalFileClientWorkspaceRepository;
import org.priledor.dmp.store.repository.client.DmpClientWorkspaceRepository;
import org.priledor.dmp.store.repository.client.ws.DmpWebServiceClient;
import org.priledor.store.ClientWorkspace;
import org.priledor.store.Store;
import org.priledor.store.Workspace;
import org.priledor.store.cache.LockingBeanCache;
import org.priledor.store.cache.impl.SoftLockingBeanCache;
import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.catalog.ClientWorkspaceNode;
import org.priledor.store.catalog.Node;
import org.priledor.store.catalog.WorkspaceNode;

/**
 * Default implementation of {@link org.priledor.dmp.store.DmpClientWorkspaceProvider} that supports file system or web service repositories.
 * Also protects agains multiple objects per URN over multiple workspaces by
 * employing bean cache to return only single object per URN .
 * 
 * This particular implementation has only one workspace.
 * 
 */
public class FileClientWorkspaceProvider implements DmpClientWorkspaceProvider {

	private final DmpClientWorkspaceRepository repository;

	private final DmpClientWorkspace workspace;
	/**
	 * Constructor for file system backed storage for an off-line workspace.
	 * 
	 * @param repositoryDir
	 *            Specifies the root directory for the file system based
	 *            repository.
	 */
	public FileClientWorkspaceProvider(String repositoryDir) {
		// The same cache instance goes to the repository and then to the workspace, so both
		// resolve a URN through one shared cache and hand out a single object per URN.
		LockingBeanCache cache = constructCache();
		DmpOfflineRepositoryManager dmpRepositoryManager = constructOfflineManager();
		LocalFileClientWorkspaceRepository localRepo = constructRepository(repositoryDir, cache);
		localRepo.setDmpOfflineRepositoryManager(dmpRepositoryManager);
		this.repository = localRepo;
		// The workspace is built last because its context id comes from the manager and it must
		// wrap the already configured repository.
		this.workspace = constructWorkspace(dmpRepositoryManager.getBaseContext(), localRepo);
		this.workspace.setLockingBeanCache(cache);
	}

	/**
	 * Constructor for create a file system backed storage that supports 
	 * online (web service) read/lookups to another repository.
	 * 
	 * The repositoryDir parameter specifies the root directory for the file system based repository.
	 * 
	 * @param client
	 * @param repositoryDir
	 */
	public FileClientWorkspaceProvider(DmpWebServiceClient client, String repositoryDir) {
		// As in the offline constructor, this one cache is shared by repository and workspace.
		LockingBeanCache cache = constructCache();
		DmpRepositoryManager repositoryManager = conctructManager();
		FileClientWorkspaceRepository localRepo = constructRepository(repositoryDir, cache, client);
		// The manager is attached before the workspace is built, since the workspace's context id
		// is read from this manager.
		localRepo.setMutableRepositoryManager(repositoryManager);
		this.repository = localRepo;
		this.workspace = constructWorkspace(repositoryManager.getBaseContext(), localRepo);
		this.workspace.setLockingBeanCache(cache);
	}

	/**
	 * The node argument is ignored; every lookup returns the one workspace created in the
	 * constructor.
	 */
	public Workspace getWorkspace(WorkspaceNode workspaceNode) {
		return this.workspace;
	}

	public Store getStore(Node storeNode) {
		return this.workspace;
	}

	@Override
	public ClientWorkspaceCatalog getCatalog() {
		return this.repository.getCatalog();
	}

	/**
	 * Delegates to the repository, so the result replaces what getCatalog reads from it.
	 */
	public ClientWorkspaceCatalog refreshCatalog() {
		return this.repository.refreshCatalog();
	}

	/**
	 * Like the other lookups, this returns the single workspace whatever node is given.
	 */
	public ClientWorkspace getClientWorkspace(ClientWorkspaceNode clientWorkspaceNode) {
		return this.workspace;
	}

	@Override
	public ClientWorkspace getDefaultWorkspace() {
		return this.workspace;
	}

	/**
	 * Called from the constructors, so an override runs before any subclass field initializers and
	 * must not rely on subclass instance fields.
	 */
	protected LockingBeanCache constructCache() {
		return new SoftLockingBeanCache();
	}
	
	protected DmpOfflineRepositoryManager constructOfflineManager() {
		return new DmpOfflineRepositoryManager();
	}
	
	protected DmpRepositoryManager conctructManager() {
		return new DmpRepositoryManager();
	}
	
	protected LocalFileClientWorkspaceRepository constructRepository(String repositoryDir, LockingBeanCache cache) {
		return new LocalFileClientWorkspaceRepository(repositoryDir, cache);
	}
	
	protected FileClientWorkspaceRepository constructRepository(String repositoryDir, LockingBeanCache cache, DmpWebServiceClient client) {
		return new FileClientWorkspaceRepository(repositoryDir, cache, client);
	}
	
	protected DmpClientWorkspace constructWorkspace(String contextId, DmpClientWorkspaceRepository repository) {
		return new DmpClientWorkspace(contextId, true, repository);
	}

	public DmpClientWorkspaceRepository getRepository() {
		return this.repository;
	}
}
