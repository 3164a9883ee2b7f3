/*
 * Serves DMP beans from a file-based snapshot repository kept in an offline_local folder, and acts
 * at once as its own client workspace repository, access manager and lock manager. The constructor
 * builds one bean factory, one deserializer fed by the given bean cache, and one serializer that
 * maps plan and plan-definition beans to two report document types; the getters hand out these
 * same instances. A DmpOfflineRepositoryManager must be set through setDmpOfflineRepositoryManager
 * before catalog calls, which otherwise throw. Commit, revert and single-lock calls throw
 * RuntimeException, while lock listings come back empty. Edited documents reach disk through
 * updateLocalFiles, which then notifies listeners on a separate thread.
 */
package org.priledor.dmp.store.clientrepository.file;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.xmlbeans.XmlObject;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.deserialization.MutableDeserializer;
import org.priledor.beans.factory.BeanFactory;
import org.priledor.beans.serialization.Serializer;
import org.priledor.beans.serialization.SourceInitializer;
import org.priledor.beans.serialization.impl.SerializerImpl;
import org.priledor.beans.serialization.xml.XmlObjectCaster;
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
import org.priledor.store.access.AccessRights;
import org.priledor.store.access.LockInformation;
import org.priledor.store.access.impl.FullAccess;
import org.priledor.store.access.impl.ReadOnlyAccess;
import org.priledor.store.cache.BeanCache;
import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.change.impl.ChangeSetImpl;
import org.priledor.store.exceptions.ExistingLockException;
import org.priledor.store.exceptions.StoreException;
import org.priledor.store.managers.AccessManager;
import org.priledor.store.managers.ChangeManager;
import org.priledor.store.managers.LocalLockManager;
import org.priledor.store.repository.file.container.SnapshotRepositoryImpl;
import org.priledor.store.repository.file.container.SnapshotRepositoryManager;
import org.priledor.store.repository.notification.impl.SaveEventImpl;
import org.priledor.xml.report.ReportDocument;

/**
 * Offline client workspace repository kept in an "offline_local" folder below the given path.
 * Deserialized beans are populated with the help of the provided bean cache.
 *
 * IMPLEMENTATION NOTICE : Methods which are not applicable have been implemented via throwing RuntimeException
 * with explicit messages.
 */
public class OfflineFileClientWorkspaceRepository extends SnapshotRepositoryImpl<XmlObject>
        implements DmpClientWorkspaceRepository, AccessManager, LocalLockManager {

    /**
     * Built once in the constructor, and handed to the deserializer's helpers and to every
     * getNewBeanFactory caller.
     */
    private final DmpBeanFactoryImpl factory;
    private final DmpBeanDeserializer deserializer;
    private final SerializerImpl<XmlObject> serializer;
    /**
     * Null until setDmpOfflineRepositoryManager runs; after that it can only be replaced by an
     * equal manager.
     */
    private DmpOfflineRepositoryManager manager;

    /**
     * The repository root is the workspace path plus offline_local. An md subfolder is created
     * below root when absent. A failed mkdirs aborts construction, while an existing folder is
     * left as it is.
     */
    public OfflineFileClientWorkspaceRepository(String workspace, BeanCache beanCache) {
        super(workspace + File.separator + "offline_local");
        File metadata = new File(root, "md");
        if (!metadata.exists()) {
            if (!metadata.mkdirs()) {
                throw new RuntimeException("Cannot create repository metadata.");
            }
        }
        // The factory is passed as both arguments of its implementation constructor, and the
        // deserializer's constructor and populator get the same factory and deserializer. The
        // populator alone receives the bean cache.
        factory = new DmpBeanFactoryImpl();
        factory.setImplementationConstructor(new DmpFactoryImplConstructorImpl(factory, factory));
        deserializer = new DmpBeanDeserializer();
        deserializer.setImplementationConstructor(new DmpDeserializerImplConstructorImpl(factory, deserializer));
        deserializer.setPopulator(new DmpBeanPopulatorImpl(factory, deserializer, beanCache));
        //Maps the DMP beans to their report document types.
        serializer = new SerializerImpl<XmlObject>() {
            // A DataManagementPlanBean is serialized to the report ReportDocument and a
            // DataManagementPlanDefinitionBean to the definition ReportDocument; any other bean
            // falls back to the parent's choice of source class.
            public Class<? extends XmlObject> getSourceClass(IdentifiableBean bean) {
                if (bean instanceof DataManagementPlanBean) {
                    return ReportDocument.class;
                }
                if (bean instanceof DataManagementPlanDefinitionBean) {
                    return org.priledor.xml.report.definition.ReportDocument.class;
                }
                return super.getSourceClass(bean);
            }
        };
        DmpXmlPopulatorImpl xmlPopulator = new DmpXmlPopulatorImpl();
        serializer.setPopulator(xmlPopulator);
        serializer.setSourceCaster(new XmlObjectCaster());
        serializer.setSourceInitializer(new SourceInitializer<XmlObject>() {
            public XmlObject initializeSource(Class<? extends XmlObject> targetType, IdentifiableBean instance) {
                System.out.println("Initializing source : "+targetType+"  "+instance.getPrimaryIdentifier());
                // isAssignableFrom is true when targetType is ReportDocument or one of its
                // supertypes, so the report branch is tried first. For example, a plan bean mapped
                // to ReportDocument.class above gets a fresh empty report document here, while a
                // type matching neither branch gets a RuntimeException.
                if (targetType.isAssignableFrom(ReportDocument.class)) {
                    return ReportDocument.Factory.newInstance();
                } else if (targetType.isAssignableFrom(org.priledor.xml.report.definition.ReportDocument.class)) {
                    return org.priledor.xml.report.definition.ReportDocument.Factory.newInstance();
                } else {
                    throw new RuntimeException("Cannot initialize source for " + targetType);
                }
            }
        });
    }

    /**
     * Builds a new DmpChangeManager on each call, bound to the base context at the time of the
     * call.
     */
    public ChangeManager getNewChangeManager() {
        return new DmpChangeManager(getBaseContext());
    }

    /**
     * Despite the name, every call returns the single factory built in the constructor.
     */
    public BeanFactory getNewBeanFactory() {
        return this.factory;
    }

    /**
     * Returns the same deserializer instance on every call.
     */
    public MutableDeserializer<XmlObject> getNewDeserializer() {
        return (MutableDeserializer) deserializer;
    }

    public Serializer<XmlObject> getSerializer() {
        return serializer;
    }

    public boolean mustDeserialize() {
        return true;
    }

    public AccessManager getAccessManager() {
        return this;
    }

    public boolean exists(String field) {
        return this.contains(field);
    }

    /**
     * Looked up in the offline manager by the workspace path, so it throws until
     * setDmpOfflineRepositoryManager has run.
     */
    public ClientWorkspaceCatalog getCatalog() {
        return getDmpOfflineRepositoryManager().getCatalog(workspace);
    }

    public String getBaseContext() {
        return getMutableManager().getBaseContext();
    }

    /**
     * Returns a new ChangeSetImpl on each call; nothing is added to it here.
     */
    public ChangeSet<String> getUncommitedChanges() {
        return new ChangeSetImpl();
    }

    /**
     * Delegates to commitAllChanges, so committing one field fails the same way as committing
     * everything.
     */
    public synchronized String commitChanges(String field) throws StoreException {
        return this.commitAllChanges();
    }

    public synchronized String commitAllChanges() throws StoreException {
        throw new RuntimeException("Commit is not allowed in offline mode.");
    }

    /**
     * Delegates to revertAllChanges, so reverting one field also throws.
     */
    public synchronized String revertChanges(String field) {
        return this.revertAllChanges();
    }

    public synchronized String revertAllChanges() {
        throw new RuntimeException("Revert is not allowed in offline mode.");
    }

    public LocalLockManager getLockManager() {
        return this;
    }

    /**
     * No separate refresh takes place; the catalog is simply fetched again from the manager.
     */
    public ClientWorkspaceCatalog refreshCatalog() {
        return this.getCatalog();
    }

    /**
     * Listing locks is allowed and yields an empty array, whereas asking about, taking or
     * releasing a single lock throws below.
     */
    public LockInformation[] getLocks() {
        return new LockInformation[0];
    }

    public LockInformation getLockInformation(String field) {
        throw new RuntimeException("Lock information is not applicable in offline mode.");
    }

    public LockInformation requestLock(String field) throws ExistingLockException, StoreException {
        throw new RuntimeException("Locking is not applicable in offline mode.");
    }

    public void releaseLock(String field) throws StoreException {
        throw new RuntimeException("Locking is not applicable in offline mode.");
    }

    public LockInformation[] getRepositoryLocks() {
        return new LockInformation[0];
    }

    /**
     * Full access is granted when the bean's type is DataManagementPlanBean or a supertype of it,
     * because isAssignableFrom is called on the resource's type. Any other type, subclasses
     * included, gets read-only access.
     */
    public AccessRights getRights(IdentifiableBean resource) {
        if (resource.getBeanType().isAssignableFrom(DataManagementPlanBean.class)) {
            return new FullAccess();
        } else {
            return new ReadOnlyAccess();
        }
    }

    /**
     * Applies the same rule as for a bean instance, but to the type directly.
     */
    public AccessRights getRights(Class<? extends IdentifiableBean> resourceType) {
        if (resourceType.isAssignableFrom(DataManagementPlanBean.class)) {
            return new FullAccess();
        } else {
            return new ReadOnlyAccess();
        }
    }

    public void setDmpOfflineRepositoryManager(DmpOfflineRepositoryManager manager) {
        // The manager may be set once, or set again to an equal manager. Once a manager is in
        // place, any different value, null included, throws. The parent repository receives the
        // same manager before the field is stored.
        if ((this.manager != null) && (!this.manager.equals(manager))) {
            throw new RuntimeException("Manager cannot be reset.");
        }
        super.setMutableRepositoryManager(manager);
        this.manager = manager;
    }

    /**
     * Accesses the manager and throws a RuntimeException if it has not been set.
     * @return the repository manager.
     */
    protected final DmpOfflineRepositoryManager getDmpOfflineRepositoryManager() {
        if (manager == null) {
            throw new RuntimeException("Manager has not been set.");
        }
        return this.manager;
    }


    /**
     * Saves the input documents at the file system and notifies the listeners.
     *
     * @param replacements the documents to save/replace.
     * @return a random UUID String that identifies the save event.
     */
    protected synchronized String updateLocalFiles(Set<XmlObject> replacements) {
        // The event id is generated even when replacements is empty, so callers always get an id
        // back, even though no notification is sent in that case.
        String eventId = UUID.randomUUID().toString();
        SnapshotRepositoryManager<XmlObject> manager = getMutableManager();
        List<String> objectIds = new ArrayList<String>();
        //Save the actual changes in the file system.
        for (XmlObject replacement : replacements) {
            // Each document's path comes from the manager for the current base context and is
            // resolved against the workspace folder, not root. Its id is collected for the save
            // event.
            String filePath = manager.getFilePath(getBaseContext(), replacement);
            File file = new File(workspace, filePath);
            manager.save(file, replacement);
            objectIds.add(manager.getId(replacement));
        }
        //Notify listeners that the specified components have changed.
        if (!objectIds.isEmpty()) {
            // Listeners are notified on a new thread, so this method returns without waiting for
            // them. The event carries the new id and the ids of every saved document, in iteration
            // order.
            Notifier notifier = new Notifier(this, new SaveEventImpl(eventId, objectIds.toArray(new String[0])));
            Thread notifyThread = new Thread(notifier);
            notifyThread.start();
        }
        return eventId;
    }
}
