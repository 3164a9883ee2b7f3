/*
 * Keeps a local file workspace for one user and one DMP server. It fetches plan, definition and
 * DDI study documents from a remote web service on demand and sends local edits back on commit.
 * Local saves go through the inherited snapshot store and are recorded as pending additions,
 * updates and deletions in a change set persisted under the md directory; commitChanges and
 * revertChanges send or refetch those ids and then drop them from the set. Locks granted by the
 * server are kept in a map persisted beside it, checked against the server the first time they are
 * read while online, and together with pending changes they decide access rights. A cached copy of
 * the last remote catalog lets exists and getCatalog answer while the offline flag is set, and
 * operations that need the server throw instead.
 */
package org.priledor.dmp.store.clientrepository.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.ddialliance.ddi_3_1.xml.xmlbeans.studyunit.StudyUnitType;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.deserialization.MutableDeserializer;
import org.priledor.beans.factory.BeanFactory;
import org.priledor.beans.serialization.Serializer;
import org.priledor.beans.serialization.SourceInitializer;
import org.priledor.beans.serialization.impl.SerializerImpl;
import org.priledor.beans.serialization.xml.XmlSourceObjectCaster;
import org.priledor.crypto.Digest;
import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;
import org.priledor.dmp.beans.factory.DmpBeanFactoryImpl;
import org.priledor.dmp.beans.factory.DmpFactoryImplConstructorImpl;
import org.priledor.dmp.beans.factory.deserializer.DmpBeanDeserializer;
import org.priledor.dmp.beans.factory.deserializer.DmpBeanPopulatorImpl;
import org.priledor.dmp.beans.factory.deserializer.DmpDeserializerImplConstructorImpl;
import org.priledor.dmp.beans.factory.serializer.DmpXmlPopulatorImpl;
import org.priledor.dmp.store.manager.DmpChangeManager;
import org.priledor.dmp.store.repository.client.DmpClientWorkspaceRepository;
import org.priledor.dmp.store.repository.client.ws.DmpWebServiceClient;
import org.priledor.dmp.xml.xmlbeans.services.ChangeGroupType;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesRequestType;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesResponseType;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsRequestType;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsResponseType;
import org.priledor.dmp.xml.xmlbeans.services.IdentifierTypeType;
import org.priledor.store.access.AccessRights;
import org.priledor.store.access.LockInformation;
import org.priledor.store.access.impl.FullAccess;
import org.priledor.store.access.impl.ReadOnlyAccess;
import org.priledor.store.access.impl.XmlLockInformation;
import org.priledor.store.cache.BeanCache;
import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.catalog.impl.CatalogComparer;
import org.priledor.store.catalog.impl.CatalogHandler;
import org.priledor.store.catalog.impl.ClientWorkspaceXmlCatalog;
import org.priledor.store.catalog.impl.ClientWorkspaceXmlLevel;
import org.priledor.store.catalog.impl.ClientWorkspaceXmlNode;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.change.impl.ChangeSetImpl;
import org.priledor.store.exceptions.ExistingLockException;
import org.priledor.store.exceptions.ObjectNotFoundException;
import org.priledor.store.exceptions.StoreException;
import org.priledor.store.managers.AccessManager;
import org.priledor.store.managers.ChangeManager;
import org.priledor.store.managers.LocalLockManager;
import org.priledor.store.repository.file.container.SnapshotRepositoryImpl;
import org.priledor.store.repository.file.container.SnapshotRepositoryManager;
import org.priledor.store.repository.notification.impl.SaveEventImpl;
import org.priledor.store.xml.xmlbeans.catalog.CatalogDocument;
import org.priledor.store.xml.xmlbeans.catalog.CatalogType;
import org.priledor.store.xml.xmlbeans.catalog.LevelType;
import org.priledor.store.xml.xmlbeans.catalog.NodeType;
import org.priledor.store.xml.xmlbeans.change.ChangeSetDocument;
import org.priledor.store.xml.xmlbeans.change.ChangeSetType;
import org.priledor.store.xml.xmlbeans.lock.LockDetailsDocument;
import org.priledor.store.xml.xmlbeans.lock.LockDetailsType;
import org.priledor.store.xml.xmlbeans.lock.LockInformationType;
import org.priledor.store.xml.xmlbeans.services.GetCatalogRequestDocument;
import org.priledor.store.xml.xmlbeans.services.GetCatalogRequestType;
import org.priledor.store.xml.xmlbeans.services.GetCatalogResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ItemExistenceType;
import org.priledor.store.xml.xmlbeans.services.ItemsExistRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ItemsExistRequestType;
import org.priledor.store.xml.xmlbeans.services.ItemsExistResponseType;
import org.priledor.store.xml.xmlbeans.services.LockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.LockRequestType;
import org.priledor.store.xml.xmlbeans.services.LockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.LockResponseType;
import org.priledor.store.xml.xmlbeans.services.LockValidityType;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockRequestType;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockResponseType;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksRequestDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksRequestType;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksResponseDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksResponseType;
import org.priledor.store.xml.xmlbeans.services.ViewLockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLockRequestType;
import org.priledor.store.xml.xmlbeans.services.ViewLockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLockResponseType;
import org.priledor.store.xml.xmlbeans.services.ViewLocksRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLocksRequestType;
import org.priledor.store.xml.xmlbeans.services.ViewLocksResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLocksResponseType;
import org.priledor.store.xml.xmlbeans.user.UserType;
import org.priledor.text.xml.ContextualTextDeserializer;
import org.priledor.util.xmlbeans.XmlObjectCaster;
import org.priledor.ws.core.IdentifierType;
import org.priledor.xml.report.ReportDocument;
import org.priledor.xml.report.ReportType;

/**
 * This is a snapshot repository implementation optimized for use in a client
 * workspace. The workspace file path is composed of a hash using a user
 * identifier and a DMP server identifier so the same user connecting to a
 * different server will have a different workspace.
 */
public class FileClientWorkspaceRepository extends
		SnapshotRepositoryImpl<XmlObject> implements DmpClientWorkspaceRepository,
		AccessManager, LocalLockManager {
	// file names for persisted hidden data
	private final File changes;
	/**
	 * Lock file written by saveLocks and read by getStoredLocks; each save replaces its whole
	 * content.
	 */
	private final File locks;
	/**
	 * Last remote catalog seen while online; refreshSharedCatalog compares the next remote catalog
	 * against it, and offline reads fall back to it.
	 */
	private final File cacheCatalog;
	/**
	 * Workspace owner, read from or first written to the user file in the constructor; it is
	 * attached to each server request except release and verify lock requests, which carry lock
	 * details instead.
	 */
	private final UserType user;

	// References to required tools for connecting to server components
	private final DmpWebServiceClient client;

	// Tool required for all our serialization and deserialization work
	private final DmpBeanFactoryImpl factory;
	private final DmpBeanDeserializer deserializer;
	/**
	 * Chooses report documents for plan and definition beans through the anonymous subclass built
	 * in the constructor.
	 */
	private final SerializerImpl<XmlObject> serializer;

	// Data structures used to keep track of local changes and managed locks
	private final ChangeSetImpl<String> uncommittedChanges;
	/**
	 * Locks granted to this workspace, keyed by the lock's primary identifier; filled lazily by
	 * getLocalLocks and written back to the lock file after each change.
	 */
	private final HashMap<String, XmlLockInformation> localLocks;

	// Lazy initialized
	private DmpChangeManager changeManager;
	// False until locks are validated so we don't have to every time
	private boolean locksInitialized;
	// False until all local changes are loaded
	private boolean changesInitialized;
	// Holds a cached interpretation of the last remote catalog seen
	private CatalogType sharedCatalog;

	// True while working without server connectivity
	private boolean offline;

	/**
	 * Constructs the workspace after connecting to the remote DMP server client.
	 * 
	 * @param path
	 *            parent directory of the repository workspace
	 * @param beanCache
	 *            used to hold deserialized objects for the session
	 * @param client
	 *            entity used to communicate with remote DMP server components
	 */
	public FileClientWorkspaceRepository(String path, BeanCache beanCache,
			DmpWebServiceClient client) {
		// Determine the final workspace path
		super(path + File.separator
				+ Digest.md5(client.getUrl() + client.getUserId()));

		// create the metadata directory
		File md = new File(root, "md");
		// The directory given to super is the parent path plus Digest.md5 of the server URL
		// followed by the user id, so each user and server pair gets its own workspace; md under
		// its root holds the hidden files assigned below.
		if (!md.exists()) {
			if (!md.mkdirs())
				throw new RuntimeException("Cannot create repository metadata.");
		}

		// Assign the other file paths for local/persisted objects
		changes = new File(md, "uncommitted");
		// None of these three files has to exist yet: getLocalChanges, getStoredLocks and
		// getCachedCatalog each treat a missing file as empty state.
		locks = new File(md, "locks");
		cacheCatalog = new File(md, "catalog");
		this.client = client;
		File userFile = new File(md, "user");
		try {
			String userId = client.getUserId();
			// A saved user file binds the workspace to the user who created it; a different
			// current user id aborts construction instead of reusing that user's pending changes
			// and locks.
			if (userFile.exists()) {
				user = UserType.Factory.parse(userFile);
				// compare users
				if (!user.getId().equals(userId)) {
					throw new RuntimeException("User (" + userId
							+ ") does not match the previous user for the "
							+ "workspace (" + user.getId() + ")");
				}
			} else {
				// First use of this workspace: a new user record with a fresh random UUID as
				// location is saved, so later sessions read back the same location.
				user = UserType.Factory.newInstance();
				user.setId(userId);
				user.setLocation(UUID.randomUUID().toString());
				user.save(userFile);
			}
		} catch (XmlException xe) {
			// Parse and save failures become unchecked exceptions, since the constructor cannot go
			// on without a user record.
			throw new RuntimeException(xe);
		} catch (IOException ioe) {
			throw new RuntimeException(ioe);
		}

		// Initialize the local tracking objects
		uncommittedChanges = new ChangeSetImpl<String>();
		localLocks = new HashMap<String, XmlLockInformation>();

		// This is all deserialization initialization
		factory = new DmpBeanFactoryImpl();
		// The factory is passed to its own implementation constructor twice, and the deserializer
		// gets the same factory, so beans built during deserialization all come from this one
		// factory.
		factory
				.setImplementationConstructor(new DmpFactoryImplConstructorImpl(
						factory, factory));
		deserializer = new DmpBeanDeserializer();
		deserializer
				.setImplementationConstructor(new DmpDeserializerImplConstructorImpl(
						factory, deserializer));
		// The populator receives the caller's bean cache, so deserialized beans are kept in that
		// cache for the session.
		deserializer.setPopulator(new DmpBeanPopulatorImpl(factory,
				deserializer, beanCache));

		// Serialization initialization
		serializer = new SerializerImpl<XmlObject>(XmlObject.class) {
			// Plan beans map to the plan report document class and definition beans to the
			// definition report document class; any other bean uses the default choice of the base
			// serializer.
			@SuppressWarnings("unchecked")
			@Override
			public Class<? extends XmlObject> getSourceClass(
					IdentifiableBean bean) {
				if (bean instanceof DataManagementPlanBean) {
					return ReportDocument.class;
				} else if (bean instanceof DataManagementPlanDefinitionBean) {
					return org.priledor.xml.report.definition.ReportDocument.class;
				}
				return super.getSourceClass(bean);
			}
		};

		DmpXmlPopulatorImpl xmlPopulator = new DmpXmlPopulatorImpl();
		serializer.setPopulator(xmlPopulator);
		serializer.setSourceCaster(new XmlSourceObjectCaster());
		// isAssignableFrom also matches when targetClass is a supertype of ReportDocument; for
		// example, a request for plain XmlObject gets a new plan report document. Any class
		// matching neither check throws, so a new bean of another type cannot be serialized here.
		serializer
				.setSourceInitializer(new SourceInitializer<XmlObject>() {
					@SuppressWarnings("unchecked")
					@Override
					public XmlObject initializeSource(
							Class<? extends XmlObject> targetClass,
							IdentifiableBean bean) {
						System.out.println("Initializing source : "
								+ targetClass + "  "
								+ bean.getPrimaryIdentifier());
						// Only plan and definition documents are created here
						if (targetClass.isAssignableFrom(ReportDocument.class)) {
							return ReportDocument.Factory.newInstance();
						} else if (targetClass
								.isAssignableFrom(org.priledor.xml.report.definition.ReportDocument.class)) {
							return org.priledor.xml.report.definition.ReportDocument.Factory
									.newInstance();
						}
						throw new RuntimeException(
								"Cannot initialize source for " + targetClass);
					}
				});

		// A new workspace starts online; only setOffline changes this flag.
		offline = false;
	}

	/**
	 * Created from the base context on the first call and reused afterwards.
	 */
	public ChangeManager getChangeManager() {
		if (changeManager == null)
			changeManager = new DmpChangeManager(getBaseContext());
		return changeManager;
	}

	public BeanFactory getBeanFactory() {
		return factory;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public MutableDeserializer<XmlObject> getDeserializer() {
		// The raw cast lets the DMP deserializer be returned as a MutableDeserializer over
		// XmlObject.
		return (MutableDeserializer) deserializer;
	}

	public Serializer<XmlObject> getSerializer() {
		return serializer;
	}

	/**
	 * Always true.
	 */
	public boolean mustDeserialize() {
		return true;
	}

	/**
	 * Access, and through getLockManager lock, management are handled by this same object.
	 */
	public AccessManager getAccessManager() {
		return this;
	}

	/**
	 * Local contents answer first. Online, a one-item existence request goes to the server and the
	 * entry whose value equals id gives the answer; offline, the cached catalog file is searched.
	 * If the response holds no matching entry, the result is false.
	 */
	public boolean exists(String id) {
		// Just to be fast
		if (contains(id))
			return true;
		if (!offline) {
			ItemsExistRequestDocument request = ItemsExistRequestDocument.Factory
					.newInstance();
			ItemsExistRequestType req = request.addNewItemsExistRequest();
			req.setUser(user);
			req.addItemID(id);
			ItemsExistResponseType resp = client.itemsExist(request)
					.getItemsExistResponse();
			// A failure element in the response becomes an unchecked exception carrying that
			// failure.
			if (resp.isSetFailure()) {
				throw new RuntimeException(resp.getFailure());
			}
			for (ItemExistenceType ited : resp.getItemIdList()) {
				if (ited.getStringValue().equals(id))
					return ited.getExists();
			}
		} else {
			// Without a connection, fall back to the cached catalog
			return existsInCatalog(id);
		}
		return false;
	}

	/**
	 * A local miss triggers a non-forced fetch of that one id before delegating, so an offline
	 * miss throws from getServerItems, and an id the server does not return is left to super.get
	 * to report.
	 */
	@Override
	public XmlObject get(String id) throws ObjectNotFoundException {
		if (!contains(id)) {
			getServerItems(false, id);
		}
		return super.get(id);
	}

	@Override
	public Set<XmlObject> get(Set<String> ids) throws ObjectNotFoundException {
		// Collects only the ids missing locally, so one server request fetches all of them; with
		// no misses the server is not contacted.
		Set<String> misses = new HashSet<String>();
		for (String id : ids) {
			if (!contains(id))
				misses.add(id);
		}
		if (!misses.isEmpty()) {
			getServerItems(false, misses.toArray(new String[0]));
		}
		return super.get(ids);
	}

	/**
	 * Builds the client view: a copy of the last remote catalog, with plans added locally inserted
	 * as nodes on the plans level, then every node and level passed to CatalogHandler together
	 * with pending changes and local locks.
	 */
	@Override
	public ClientWorkspaceCatalog getCatalog() {
		// keep/initialize the last received remote catalog lazily
		if (sharedCatalog == null)
			refreshSharedCatalog();

		// Update a copy of this catalog to include what we know about
		// levels/nodes existence (not the remote timestamps)
		ClientWorkspaceXmlCatalog catalog = new ClientWorkspaceXmlCatalog(
				sharedCatalog);
		// The live tracking set, not a copy, loaded from the change file on first use.
		ChangeSet<String> changes = getUncommitedChanges();
		if (changes.getAdditions().size() > 0) {
			ClientWorkspaceXmlLevel planLevel = null;
			for (ClientWorkspaceXmlLevel level : catalog.getLevels()) {
				// Local plans go on the level whose context id is "plans"; if there are any
				// additions and no such level exists, the method throws, even when none of the
				// additions is a plan.
				if (level.getContextId().equals("plans")) {
					planLevel = level;
					break;
				}
			}
			if (planLevel != null) {
				for (String id : changes.getAdditions()) {
					// Only ids with the plan prefix become nodes; other additions, such as
					// definitions, are not added to the view here.
					if (id.startsWith("urn:dmp:plan:")) {
						ReportType plan;
						try {
							// The plan document supplies the node's id, names and documentation;
							// its id is passed both as node id and as the later id argument.
							plan = XmlObjectCaster
									.cast(ReportType.class, get(id));
						} catch (ObjectNotFoundException onfe) {
							throw new RuntimeException(onfe);
						}
						planLevel
								.addExternalNode(new ClientWorkspaceXmlNode(plan
										.getId(),
										DataManagementPlanBean.class,
										ContextualTextDeserializer
												.deserialize(plan.getNameList()),
										ContextualTextDeserializer
												.deserialize(plan.getDocumentationList()),
										plan.getId(), null, null));
					}
				}
			} else
				throw new RuntimeException(
						"Plan level not found in remote catalog.");
		}

		// Provide feedback about what has been created in this session
		for (ClientWorkspaceXmlNode node : catalog.getNodes()) {
			// getLocalLocks is called once per node and per level; after the first online call it
			// returns the verified map without contacting the server.
			CatalogHandler.processNode(node, changes, getLocalLocks(), this);
		}
		// And the same for levels (and their sub-nodes/sub-levels)
		for (ClientWorkspaceXmlLevel level : catalog.getLevels()) {
			CatalogHandler.processLevel(level, changes, getLocalLocks(), this);
		}
		return catalog;
	}

	public String getBaseContext() {
		// The base context comes from the snapshot store's mutable manager and is also used for
		// commit requests and local file paths.
		return getMutableManager().getBaseContext();
	}

	public synchronized String save(String contextId, Set<XmlObject> additions,
			Set<XmlObject> updates, Set<XmlObject> deletions)
			throws StoreException {
		// Same as the five-argument save, with no message.
		return save(contextId, additions, updates, deletions, null);
	}

	@Override
	public synchronized String save(String contextId, Set<XmlObject> additions,
			Set<XmlObject> updates, Set<XmlObject> deletions, String message)
			throws StoreException {
		// The snapshot store writes first; pending changes are recorded only after it returns, so
		// a StoreException leaves the change set as it was.
		String handle = super.save(contextId, additions, updates, deletions,
				message);
		// Process the information in these changes for later retrieval
		processChanges(additions, updates, deletions);
		return handle;
	}

	public ChangeSet<String> getUncommitedChanges() {
		// Returns the same live set that commits and reverts read from.
		return getLocalChanges();
	}

	/**
	 * The id is placed in one category, checked in the order additions, deletions, updates; an id
	 * with no pending change gives an empty set, which is still sent to the server as a commit.
	 */
	public synchronized String commitChanges(String id) throws StoreException {
		ChangeSetImpl<String> changes = new ChangeSetImpl<String>();
		ChangeSet<String> localChanges = getLocalChanges();
		if (localChanges.getAdditions().contains(id))
			changes.addAddition(id);
		else if (localChanges.getDeletions().contains(id))
			changes.addDeletion(id);
		else if (localChanges.getUpdates().contains(id))
			changes.addUpdate(id);
		return commitChanges(changes);
	}

	/**
	 * Commits all uncommitted local changes.
	 */
	public synchronized String commitAllChanges() throws StoreException {
		// Passes the live tracking set itself rather than a copy.
		return commitChanges(getLocalChanges());
	}

	/**
	 * Same selection as commitChanges(String); an id with no pending change still sends an item
	 * request with no identifiers and returns a new handle.
	 */
	public synchronized String revertChanges(String id) {
		ChangeSetImpl<String> changes = new ChangeSetImpl<String>();
		ChangeSet<String> localChanges = getLocalChanges();
		if (localChanges.getAdditions().contains(id))
			changes.addAddition(id);
		else if (localChanges.getDeletions().contains(id))
			changes.addDeletion(id);
		else if (localChanges.getUpdates().contains(id))
			changes.addUpdate(id);
		return revertChanges(changes);
	}

	/**
	 * Works the same as commitAllChanges but reverts all uncommitted local
	 * changes instead.
	 */
	public synchronized String revertAllChanges() {
		return revertChanges(getLocalChanges());
	}

	public LocalLockManager getLockManager() {
		return this;
	}

	/**
	 * Fetching and reconciling first matters because getCatalog only refreshes when nothing is
	 * cached, so without this step it would build from the old catalog.
	 */
	@Override
	public ClientWorkspaceCatalog refreshCatalog() {
		// Update the shared list first (on this thread)
		refreshSharedCatalog();
		return getCatalog();
	}

	/**
	 * Only the locks known locally; on the first online call these are checked against the server.
	 */
	public LockInformation[] getLocks() {
		return getLocalLocks().values().toArray(
				new LockInformation[0]);
	}

	/**
	 * Asks the server directly and ignores the local map; an unlocked item raises an exception
	 * instead of returning null.
	 */
	public LockInformation getLockInformation(String id) {
		if (offline)
			throw new RuntimeException(
					"Lock information not available in offline mode.");

		ViewLockRequestDocument request = ViewLockRequestDocument.Factory
				.newInstance();
		ViewLockRequestType req = request.addNewViewLockRequest();
		req.setItemID(id);
		req.setUser(user);
		ViewLockResponseDocument reld = client.getLock(request);
		ViewLockResponseType resp = reld.getViewLockResponse();
		if (resp.isSetFailure()) {
			throw new RuntimeException(resp.getFailure());
		}
		if (resp.isSetNone())
			throw new RuntimeException("Item (" + id + ") is not locked.");
		return new XmlLockInformation(resp.getLockInformation());
	}

	/**
	 * On a grant, the lock is recorded locally, the item is fetched without forcing so that a
	 * newer server copy replaces the local one, and the lock file is rewritten. A lock already
	 * present on the server raises ExistingLockException carrying its details.
	 */
	public LockInformation requestLock(String id) throws ExistingLockException,
			StoreException {
		if (offline)
			throw new RuntimeException("Lock cannot be requested in offline "
					+ "mode.");

		LockRequestDocument request = LockRequestDocument.Factory.newInstance();
		LockRequestType req = request.addNewLockRequest();
		req.setItemID(id);
		req.setUser(user);
		LockResponseDocument reld = client.requestLock(request);
		LockResponseType resp = reld.getLockResponse();
		if (resp.isSetFailure()) {
			throw new StoreException(resp.getFailure());
		}
		if (resp.isSetAlreadyLocked()) {
			throw new ExistingLockException(new XmlLockInformation(
					resp.getAlreadyLocked()));
		}
		LockInformationType lit = resp.getGranted();
		XmlLockInformation li = new XmlLockInformation(lit);
		// Keyed by the granted lock's primary identifier, which getRights later looks up by the
		// bean's container identifier.
		getLocalLocks().put(li.getPrimaryIdentifier(), li);
		getServerItems(false, id);
		saveLocks();
		return li;
	}

	/**
	 * The request carries the stored lock details rather than the user, so id must have an entry
	 * in the local lock map; without one, get returns null and the call fails before the server is
	 * contacted.
	 */
	public void releaseLock(String id) throws StoreException {
		if (offline)
			throw new RuntimeException("Lock cannot be released in offline "
					+ "mode.");

		ReleaseLockRequestDocument request = ReleaseLockRequestDocument.Factory
				.newInstance();
		ReleaseLockRequestType req = request.addNewReleaseLockRequest();
		LockInformationType lockInfo = getLocalLocks().get(id).getLockXml();
		req.setLockInformation(lockInfo);
		ReleaseLockResponseDocument relrd = client.releaseLock(request);
		ReleaseLockResponseType resp = relrd.getReleaseLockResponse();
		// On failure the lock stays in both the local map and the lock file.
		if (resp.isSetFailure()) {
			throw new StoreException(resp.getFailure());
		}
		// Remove the lock from the local saved list and save it
		getLocalLocks().remove(id);
		saveLocks();
	}

	/**
	 * Offline, only the locks known locally; online, every lock the server reports for this user's
	 * request, or an empty array when it reports none.
	 */
	public LockInformation[] getRepositoryLocks() {
		if (offline)
			return getLocks();

		ViewLocksRequestDocument request = ViewLocksRequestDocument.Factory
				.newInstance();
		ViewLocksRequestType req = request.addNewViewLocksRequest();
		req.setUser(user);
		ViewLocksResponseDocument reld = client.getAllLocks(request);
		ViewLocksResponseType resp = reld.getViewLocksResponse();
		if (resp.isSetFailure()) {
			throw new RuntimeException(resp.getFailure());
		}
		if (resp.isSetNone()) {
			return new LockInformation[0];
		}
		ArrayList<LockInformation> res = new ArrayList<LockInformation>();
		for (LockInformationType lit : resp.getLockInformationList()) {
			res.add(new XmlLockInformation(lit));
		}
		return res.toArray(new LockInformation[0]);
	}

	/**
	 * Looked up by container identifier. A lock entry gives full access while locked and either
	 * without an expiry or expiring after now. An expired or unlocked entry gives read-only access
	 * even when the item has pending changes, because pending changes are only checked when no
	 * lock entry exists; for example, a lock that expired yesterday on a locally updated item
	 * yields ReadOnlyAccess.
	 */
	public AccessRights getRights(IdentifiableBean bean) {
		String id = bean.getContainerIdentifier();
		Map<String, XmlLockInformation> locks = getLocalLocks();
		ChangeSet<String> changes = getLocalChanges();

		if (locks.containsKey(id)) {
			LockInformation lock = locks.get(id);
			if (lock.isLocked()) {
				// locks without an expiration time never expire
				if (!lock.hasExpirationTime())
					return new FullAccess();
				if (lock.getExpirationTime().after(Calendar.getInstance())) {
					return new FullAccess();
				}
			}
		} else {
			// Objects changed locally stay editable even without a lock
			if (changes.getAdditions().contains(id)
					|| changes.getDeletions().contains(id)
					|| changes.getUpdates().contains(id))
				return new FullAccess();
		}
		return new ReadOnlyAccess();
	}

	/**
	 * isAssignableFrom gives full access for DataManagementPlanBean itself and for any of its
	 * supertypes or interfaces; every other class is read-only.
	 */
	public AccessRights getRights(Class<? extends IdentifiableBean> clazz) {
		if (clazz.isAssignableFrom(DataManagementPlanBean.class)) {
			return new FullAccess();
		}
		return new ReadOnlyAccess();
	}

	/**
	 * This method is used to trigger off-line mode. The server is not notified.
	 */
	public void setOffline(boolean gone) {
		// Only flips the flag; tracked changes, locks and the catalog stay as they are. A catalog
		// loaded while offline stays in use until refreshCatalog or a commit replaces it.
		offline = gone;
	}

	/**
	 * The change file is read at most once, and its ids are merged into the in-memory set. A
	 * missing file leaves the set empty, and the flag is still set so the file is not checked
	 * again. A parse failure leaves the flag false, so the next call tries again.
	 */
	protected ChangeSet<String> getLocalChanges() {
		// Has this been initialized or even a file saved for it yet?
		if (!changesInitialized && changes.exists()) {
			try {
				ChangeSetDocument changeDoc = ChangeSetDocument.Factory
						.parse(changes);
				ChangeSetType xml = changeDoc.getChangeSet();
				for (String id : xml.getAdditionsList()) {
					uncommittedChanges.getAdditions().add(id);
				}
				for (String id : xml.getDeletionsList()) {
					uncommittedChanges.getDeletions().add(id);
				}
				for (String id : xml.getUpdatesList()) {
					uncommittedChanges.getUpdates().add(id);
				}
				changesInitialized = true;
			} catch (XmlException e) {
				throw new RuntimeException(e);
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		}
		changesInitialized = true;
		return uncommittedChanges;
	}

	/**
	 * Keeps each id in one category where it can: an update to an item added this session stays an
	 * addition, and deleting such an item cancels it entirely. Deleting a stored item drops any
	 * pending update and records a deletion. Example: add X, update X, delete X leaves no entry
	 * for X.
	 */
	protected void processChanges(Set<XmlObject> additions,
			Set<XmlObject> updates, Set<XmlObject> deletions) {
		SnapshotRepositoryManager<XmlObject> manager = getMutableManager();
		ChangeSet<String> changes = getLocalChanges();
		for (XmlObject xb : updates) {
			String id = manager.getId(xb);
			if (!changes.getAdditions().contains(id))
				changes.getUpdates().add(id);
		}
		for (XmlObject xb : additions) {
			String id = manager.getId(xb);
			changes.getAdditions().add(id);
		}
		for (XmlObject xb : deletions) {
			String id = manager.getId(xb);
			// A pending update of a deleted item is dropped, as the deletion replaces it.
			changes.getUpdates().remove(id);
			if (changes.getAdditions().contains(id)) {
				changes.getAdditions().remove(id);
			} else
				changes.getDeletions().add(id);
		}
		// Written after every save so pending changes survive a restart.
		saveLocalChanges();
	}

	/**
	 * Rewrites the whole change file from the in-memory set; an IO failure becomes unchecked.
	 */
	protected void saveLocalChanges() {
		ChangeSet<String> changes = getLocalChanges();
		ChangeSetDocument csd = ChangeSetDocument.Factory.newInstance();
		ChangeSetType cst = csd.addNewChangeSet();
		for (String id : changes.getAdditions()) {
			cst.addAdditions(id);
		}
		for (String id : changes.getUpdates()) {
			cst.addUpdates(id);
		}
		for (String id : changes.getDeletions()) {
			cst.addDeletions(id);
		}
		try {
			csd.save(this.changes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Offline, stored locks are loaded into the map unchecked. On the first online call, the
	 * stored locks are sent to the server, the map is rebuilt from those reported valid, and the
	 * file is rewritten with them; after that the map is returned as it is.
	 */
	protected Map<String, XmlLockInformation> getLocalLocks() {
		if (!locksInitialized) {
			if (offline) {
				for (LockInformationType lock : getStoredLocks()) {
					XmlLockInformation li = new XmlLockInformation(lock);
					localLocks.put(li.getPrimaryIdentifier(), li);
				}
			} else {
				// Push our knowledge of previous locks to the server to see (or
				// reset) their state
				VerifyLocksRequestDocument request = VerifyLocksRequestDocument.Factory
						.newInstance();
				VerifyLocksRequestType req = request
						.addNewVerifyLocksRequest();
				// No user is set on this request, unlike the other calls; only the stored lock
				// details are sent.
				for (LockInformationType lock : getStoredLocks()) {
					req.getLockInformationList().add(lock);
				}
				VerifyLocksResponseDocument reld = client.verifyLocks(request);
				VerifyLocksResponseType resp = reld.getVerifyLocksResponse();
				// Locks loaded unverified while offline are replaced by the verified ones.
				localLocks.clear();
				for (LockValidityType lvt : resp.getLockValidityList()) {
					// Add the valid locks to the local set
					if (lvt.getValid()) {
						XmlLockInformation li = new XmlLockInformation(lvt);
						localLocks.put(li.getPrimaryIdentifier(), li);
					}
				}
				// The flag must be set before saveLocks, which calls getLocalLocks again;
				// otherwise that inner call would repeat the verification and recurse without end.
				locksInitialized = true;
				// replace the stored locks with all of these valid ones
				saveLocks();
			}
		}
		return localLocks;
	}

	/**
	 * Serializes every lock in the map and replaces the file, so an empty map writes an empty
	 * details document. Going through getLocalLocks means an unchecked map is checked with the
	 * server first.
	 */
	protected void saveLocks() {
		LockDetailsDocument locksDoc = LockDetailsDocument.Factory
				.newInstance();
		LockDetailsType det = locksDoc.addNewLockDetails();
		for (XmlLockInformation li : getLocalLocks().values()) {
			det.getLockInformationList().add(li.getLockXml());
		}
		try {
			locksDoc.save(locks);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A missing file gives an empty array; a corrupt one raises an unchecked exception.
	 */
	protected LockInformationType[] getStoredLocks() {
		if (locks.exists()) {
			try {
				LockDetailsDocument locksDoc = LockDetailsDocument.Factory
						.parse(locks);
				return locksDoc.getLockDetails().getLockInformationList()
						.toArray(new LockInformationType[0]);
			} catch (XmlException e) {
				throw new RuntimeException(e);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		} else {
			return new LockInformationType[0];
		}
	}

	/**
	 * Writes each document under the workspace at the path the manager derives from the base
	 * context and the document, then reports the written ids in a single save event. It returns a
	 * new random handle even when nothing was written.
	 */
	protected synchronized String updateLocalFiles(Set<XmlObject> updates) {
		String handle = UUID.randomUUID().toString();
		SnapshotRepositoryManager<XmlObject> mutableManager = this
				.getMutableManager();

		// Update the local file for each of these items
		ArrayList<String> ids = new ArrayList<String>();
		for (XmlObject sourceXml : updates) {
			String path = mutableManager.getFilePath(getBaseContext(),
					sourceXml);
			File target = new File(workspace, path);
			mutableManager.save(target, sourceXml);
			ids.add(mutableManager.getId(sourceXml));
		}

		// Notify listeners asynchronously
		if (!ids.isEmpty()) {
			// A new thread per non-empty batch, so listeners run off the caller's thread and may
			// get the event after this method has returned; an empty batch starts no thread.
			new Thread(new Notifier(this, new SaveEventImpl(handle, ids
					.toArray(new String[] {})))).start();
		}
		return handle;
	}

	/**
	 * Fetches the given items from the server and stores those that are not
	 * present locally or are newer than the local copy. When refresh is set,
	 * items are stored even if the local copy is not older.
	 */
	protected synchronized String getServerItems(boolean refresh, String... ids) {
		// Every call needs the server, including refreshes from revert and catalog updates, not
		// only local misses.
		if (offline) {
			throw new RuntimeException(
					"Object not found locally and offline mode is enabled.");
		}

		GetItemsRequestDocument igsrd = GetItemsRequestDocument.Factory
				.newInstance();
		GetItemsRequestType req = igsrd.addNewGetItemsRequest();
		req.setUser(user);
		for (String id : ids) {
			IdentifierType identifierType = req.addNewIdentifier();
			identifierType.setStringValue(id);
			// The identifier type is chosen by prefix: plan and definition URNs are DMP, ids
			// starting with "urn:ddi" are DDI, and any other id is sent without a type.
			if (id.startsWith("urn:dmp:plan:")) {
				identifierType.setType(IdentifierTypeType.DMP.toString());
			} else if (id.startsWith("urn:dmp:definition:")) {
				identifierType.setType(IdentifierTypeType.DMP.toString());
			} else if (id.startsWith("urn:ddi")) {
				identifierType.setType(IdentifierTypeType.DDI.toString());
			}
		}
		GetItemsResponseDocument reld = client.getItems(igsrd);
		GetItemsResponseType resp = reld.getGetItemsResponse();
		if (resp.isSetFailure()) {
			throw new RuntimeException(resp.getFailure());
		}
		HashSet<XmlObject> updates = new HashSet<XmlObject>();
		// The response has three lists: definition reports, plan reports and DDI study units. Each
		// item is kept when it is absent locally, when the local copy has no version date or an
		// older one, or when refresh is set. Example: a local date earlier than the server's is
		// replaced; with equal dates and refresh false the item is skipped.
		for (org.priledor.xml.report.definition.ReportType xml : resp
				.getReportList()) {
			if (contains(xml.getId())) {
				try {
					org.priledor.xml.report.definition.ReportType local = XmlObjectCaster
							.cast(org.priledor.xml.report.definition.ReportType.class,
									get(xml.getId()));
					// get cannot reach the server here, because contains has just confirmed a
					// local copy.
					if (!local.isSetVersionDate()
							|| local.getVersionDate().before(
									xml.getVersionDate())) {
						updates.add(xml);
					} else {
						// refresh requested even though the local copy is
						// not older
						if (refresh)
							updates.add(xml);
					}
				} catch (ObjectNotFoundException onfe) {
					// we just called contains, this cannot happen
					throw new RuntimeException("Expected item not foud.", onfe);
				}
			} else {
				updates.add(xml);
			}
		}
		for (ReportType xml : resp.getReport2List()) {
			if (contains(xml.getId())) {
				try {
					ReportType local = XmlObjectCaster.cast(ReportType.class,
							get(xml.getId()));
					if (!local.isSetVersionDate()
							|| local.getVersionDate().before(
									xml.getVersionDate())) {
						updates.add(xml);
					} else {
						// refresh requested even though the local copy is
						// not older
						if (refresh)
							updates.add(xml);
					}
				} catch (ObjectNotFoundException onfe) {
					// we just called contains, this cannot happen
					throw new RuntimeException("Expected item not foud.", onfe);
				}
			} else {
				updates.add(xml);
			}
		}
		for (StudyUnitType xml : resp.getStudyUnitList()) {
			if (contains(xml.getUrn())) {
				try {
					StudyUnitType local = XmlObjectCaster.cast(
							StudyUnitType.class, get(xml.getUrn()));
					if (!local.isSetVersionDate()
							|| ((Calendar) local.getVersionDate()).before(
									(Calendar) xml.getVersionDate())) {
						updates.add(xml);
					} else {
						// refresh requested even though the local copy is
						// not older
						if (refresh)
							updates.add(xml);
					}
				} catch (ObjectNotFoundException onfe) {
					// we just called contains, this cannot happen
					throw new RuntimeException("Expected item not foud.", onfe);
				}
			} else {
				updates.add(xml);
			}
		}
		// The handle returned is the one from updateLocalFiles, including when nothing was newer.
		return updateLocalFiles(updates);
	}

	/**
	 * Replace any local updates and/or deletions with their remote version.
	 * Delete any local additions and remove them from the uncommitted sets.
	 */
	protected synchronized String revertChanges(ChangeSet<String> changes) {
		if (offline) {
			throw new RuntimeException("Revert is not allowed in offline mode.");
		}
		// Deleted and updated ids are fetched with refresh forced, so the server copy overwrites
		// the local one even when the local version date is newer.
		HashSet<String> refreshList = new HashSet<String>();
		refreshList.addAll(changes.getDeletions());
		refreshList.addAll(changes.getUpdates());
		String handle = getServerItems(true, refreshList.toArray(new String[0]));
		if (!changes.getAdditions().isEmpty()) {
			SnapshotRepositoryManager<XmlObject> mutableManager = this
					.getMutableManager();
			// Remove the files of the local additions
			for (String add : changes.getAdditions()) {
				// Additions have no server copy, so their container files are simply deleted; a
				// file already gone causes no error.
				File file = new File(workspace, mutableManager
						.getContainerFilePath(add));
				file.delete();
			}
		}
		// Tracking is cleared only for the reverted ids, and only after the fetch succeeded; if
		// getServerItems throws, nothing is untracked.
		updateChangeInformation(changes);
		return handle;
	}

	protected synchronized String commitChanges(ChangeSet<String> changes) {
		if (offline) {
			throw new RuntimeException("Commit is not allowed in offline mode.");
		}
		CommitChangesRequestDocument request = CommitChangesRequestDocument.Factory
				.newInstance();
		CommitChangesRequestType req = request.addNewCommitChangesRequest();
		// Deletions are sent as bare ids, while additions and updates are sent as full documents
		// read through get; empty groups are left out of the request.
		req.setContextId(getBaseContext());
		req.setUser(user);

		for (String id : changes.getDeletions()) {
			req.addDeletion(id);
		}
		try {
			if (changes.getAdditions().size() > 0) {
				populateCommitSet(req.addNewAdditions(), changes.getAdditions());
			}
			if (changes.getUpdates().size() > 0) {
				populateCommitSet(req.addNewUpdates(), changes.getUpdates());
			}
		} catch (ObjectNotFoundException onfe) {
			throw new RuntimeException("Object to commit was not found.", onfe);
		}

		// The documents returned by the server are written locally as they arrive, with no
		// version-date comparison.
		CommitChangesResponseDocument srd = client.commitChanges(request);

		CommitChangesResponseType resp = srd.getCommitChangesResponse();
		if (resp.isSetFailure()) {
			throw new RuntimeException(resp.getFailure());
		}
		HashSet<XmlObject> updates = new HashSet<XmlObject>();
		for (org.priledor.xml.report.definition.ReportType xml : resp
				.getReportList()) {
			updates.add(xml);
		}
		for (ReportType xml : resp.getReport2List()) {
			updates.add(xml);
		}
		for (StudyUnitType xml : resp.getStudyUnitList()) {
			updates.add(xml);
		}
		// Local files are written before tracking is cleared, so a failure while writing leaves
		// the changes pending; the catalog refresh afterwards brings the cached catalog up to date
		// with the commit.
		String handle = updateLocalFiles(updates);
		updateChangeInformation(changes);
		refreshSharedCatalog();
		return handle;
	}

	/**
	 * Removes only the given ids from each category of the live set, then persists it.
	 */
	protected void updateChangeInformation(ChangeSet<String> changes) {
		// Remove all of our changes from what we are tracking
		ChangeSet<String> localChanges = getLocalChanges();
		localChanges.getAdditions().removeAll(changes.getAdditions());
		localChanges.getDeletions().removeAll(changes.getDeletions());
		localChanges.getUpdates().removeAll(changes.getUpdates());
		saveLocalChanges();
	}

	/**
	 * The document type is chosen by id prefix and checked before adding: plans go to the report2
	 * list, definitions to the report list, and "urn:ddi" ids to the study unit list. A mismatched
	 * type throws with its schema type name, and ids with any other prefix are left out of the
	 * group.
	 */
	private void populateCommitSet(ChangeGroupType changeGroup,
			Set<String> changes) throws ObjectNotFoundException {
		for (String id : changes) {
			// get may fetch from the server when the item is not stored locally.
			XmlObject xml = get(id);
			if (id.startsWith("urn:dmp:plan:")) {
				if (XmlObjectCaster.canCast(ReportType.class, xml, false)) {
					changeGroup.getReport2List().add(
							XmlObjectCaster.cast(ReportType.class, xml));
				} else {
					throw new RuntimeException(
							"Unexpected document type for plan ("
									+ xml.schemaType().getName().toString()
									+ ")");
				}

			} else if (id.startsWith("urn:dmp:definition:")) {
				if (XmlObjectCaster.canCast(
						org.priledor.xml.report.definition.ReportType.class,
						xml, false)) {
					changeGroup
							.getReportList()
							.add(XmlObjectCaster
									.cast(org.priledor.xml.report.definition.ReportType.class,
											xml));
				} else {
					throw new RuntimeException(
							"Unexpected document type for definition ("
									+ xml.schemaType().getName().toString()
									+ ")");
				}

			} else if (id.startsWith("urn:ddi")) {
				if (XmlObjectCaster.canCast(StudyUnitType.class, xml, false)) {
					changeGroup.getStudyUnitList().add(
							XmlObjectCaster.cast(StudyUnitType.class, xml));
				} else {
					throw new RuntimeException(
							"Unexpected document type for study ("
									+ xml.schemaType().getName().toString()
									+ ")");
				}
			}
		}
	}

	/**
	 * A missing cache file gives a new empty catalog, so the first online refresh compares the
	 * remote catalog against an empty one.
	 */
	protected CatalogType getCachedCatalog() {
		if (cacheCatalog.exists()) {
			try {
				CatalogDocument sharedCatalogDoc = CatalogDocument.Factory
						.parse(cacheCatalog);
				return sharedCatalogDoc.getCatalog();
			} catch (XmlException e) {
				throw new RuntimeException(e);
			} catch (IOException ioe) {
				throw new RuntimeException(ioe);
			}
		} else {
			return CatalogType.Factory.newInstance();
		}
	}

	/**
	 * Wraps the catalog in a new document and replaces the cache file.
	 */
	protected void saveCachedCatalog(CatalogType catalog) {
		CatalogDocument catalogDoc = CatalogDocument.Factory.newInstance();
		catalogDoc.setCatalog(catalog);
		try {
			catalogDoc.save(cacheCatalog);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Refresh the shared catalog by connecting to the remote server. If we know
	 * the remote server is not there, refresh from the local maintained catalog
	 * (before writing to it).
	 */
	protected void refreshSharedCatalog() {
		if (!offline) {
			GetCatalogRequestDocument csrd = GetCatalogRequestDocument.Factory
					.newInstance();
			GetCatalogRequestType req = csrd.addNewGetCatalogRequest();
			req.setUser(user);
			req.addNewAll();
			GetCatalogResponseDocument crd = client.getCatalog(csrd);
			sharedCatalog = crd.getGetCatalogResponse().getCatalog();
			CatalogType cacheCatalog = getCachedCatalog();
			// CatalogComparer compares the cached catalog with the new remote one to get the ids
			// removed and changed since the last refresh.
			ChangeSet<String> changes = CatalogComparer.compareForUpdates(
					cacheCatalog, sharedCatalog);

			SnapshotRepositoryManager<XmlObject> manager = this
					.getMutableManager();
			ChangeSet<String> localChanges = getLocalChanges();
			// A remotely removed item that was updated locally becomes a pending addition, so the
			// next commit creates it again; otherwise its local container file is deleted.
			for (String item : changes.getDeletions()) {
				// Items removed remotely but updated locally become additions
				if (localChanges.getUpdates().contains(item)) {
					localChanges.getUpdates().remove(item);
					localChanges.getAdditions().add(item);
					saveLocalChanges();
				} else {
					File file = new File(workspace, manager
							.getContainerFilePath(item));
					file.delete();
				}
			}
			if (!changes.getUpdates().isEmpty()) {
				// Changed items are fetched without forcing, so only those missing locally or
				// older than the server copy are overwritten.
				getServerItems(false, changes.getUpdates().toArray(
						new String[0]));
			}
			// The new catalog is cached only after reconciliation, so if a step above throws, the
			// next refresh compares against the old cache again.
			saveCachedCatalog(sharedCatalog);
		} else {
			// Offline, the cached file becomes the shared catalog and nothing is reconciled.
			sharedCatalog = getCachedCatalog();
		}
	}

	/**
	 * Reads the cache file on each call and matches node ids at any depth; levels are only walked,
	 * and their own ids are not compared.
	 */
	protected boolean existsInCatalog(String id) {
		CatalogType catalog = getCachedCatalog();
		if (searchNodes(catalog.getNodeList(), id))
			return true;
		if (searchLevels(catalog.getLevelList(), id))
			return true;
		return false;
	}

	/**
	 * Mutually recursive with searchLevels: each node is compared, then its child nodes and child
	 * levels are searched, and the first match stops the walk.
	 */
	protected boolean searchNodes(Collection<NodeType> nodeList, String id) {
		for (NodeType nt : nodeList) {
			if (nt.getId().equals(id))
				return true;
			if (searchNodes(nt.getNodeList(), id))
				return true;
			if (searchLevels(nt.getLevelList(), id))
				return true;
		}
		return false;
	}

	/**
	 * Levels add no match of their own; only the nodes nested in them, at any depth, are compared.
	 */
	protected boolean searchLevels(Collection<LevelType> levelList, String id) {
		for (LevelType lt : levelList) {
			if (searchNodes(lt.getNodeList(), id))
				return true;
			if (searchLevels(lt.getLevelList(), id))
				return true;
		}
		return false;
	}

}
