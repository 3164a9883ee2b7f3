/*
 * Offline client workspace repository that keeps DMP beans as XML files under
 * "<path>/offline_local". It wires its own bean factory, deserializer and serializer, and acts as
 * its own access and lock manager. setDmpOfflineRepositoryManager must be called before catalog,
 * rights or base-context calls, because those go through that manager. Commit, revert, lock
 * requests and lock lookups throw, while the lock lists are always empty. updateLocalFiles saves a
 * batch of XML objects through the manager and announces the saved ids on a separate thread.
 */
package org.priledor.dmp.store.clientrepository.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.apache.xmlbeans.XmlObject;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.deserialization.MutableDeserializer;
import org.priledor.beans.factory.BeanFactory;
import org.priledor.beans.serialization.Serializer;
import org.priledor.beans.serialization.SourceInitializer;
import org.priledor.beans.serialization.impl.SerializerImpl;
import org.priledor.beans.serialization.xml.XmlSourceObjectCaster;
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
import org.priledor.store.access.impl.DeleteAccess;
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

public class LocalFileClientWorkspaceRepository extends SnapshotRepositoryImpl<XmlObject> implements 
        DmpClientWorkspaceRepository,
        AccessManager,
        LocalLockManager {

    private final DmpBeanFactoryImpl factory;
    private final DmpBeanDeserializer deserializer;
    private final SerializerImpl<XmlObject> serializer;
    /**
     * Created lazily on first request rather than in the constructor.
     */
    private DmpChangeManager changeManager;
    /**
     * Set at most once to a given manager; see setDmpOfflineRepositoryManager.
     */
    private DmpOfflineRepositoryManager manager;
    
    public LocalFileClientWorkspaceRepository(String path, BeanCache beanCache) {
        super(path + File.separator + "offline_local");
        // A metadata directory "md" is created under the repository root; if it cannot be created,
        // construction fails.
        File metadata = new File(root, "md");
        if ( !metadata.exists() ) {
            if ( !metadata.mkdirs() ) {
                throw new RuntimeException("Cannot create repository metadata.");
            }
        }

        // Build factory/serializers/deserializers
        factory = new DmpBeanFactoryImpl();
        factory.setImplementationConstructor(new DmpFactoryImplConstructorImpl(factory, factory));

        deserializer = new DmpBeanDeserializer();
        deserializer.setImplementationConstructor(new DmpDeserializerImplConstructorImpl(factory, deserializer));
        // The populator shares the factory, the deserializer and the bean cache passed to the
        // constructor.
        deserializer.setPopulator(new DmpBeanPopulatorImpl(factory, deserializer, beanCache));

        // Plan beans serialize to the plan ReportDocument and definition beans to the definition
        // ReportDocument; any other bean falls back to the default source class.
        serializer = new SerializerImpl<XmlObject>(XmlObject.class){
            public Class<? extends XmlObject> getSourceClass(IdentifiableBean bean) {
                if (bean instanceof DataManagementPlanBean) {
                    return ReportDocument.class;
                } else if (bean instanceof DataManagementPlanDefinitionBean) {
                    return org.priledor.xml.report.definition.ReportDocument.class;
                } else {
                    return super.getSourceClass(bean);
                }
            }
        };

        DmpXmlPopulatorImpl xmlPopulator = new DmpXmlPopulatorImpl();
        serializer.setPopulator(xmlPopulator);
        serializer.setSourceCaster(new XmlSourceObjectCaster());
        // Supplies an empty document for the target class. A target that is ReportDocument or one
        // of its supertypes gets a plan document, because that branch is tested first; only
        // classes matching neither branch throw.
        serializer.setSourceInitializer(new SourceInitializer<XmlObject>(){
            public XmlObject initializeSource(Class<? extends XmlObject> targetClass, IdentifiableBean bean){
                System.out.println("Initializing source : " + targetClass + "  " + bean.getPrimaryIdentifier());
                if (targetClass.isAssignableFrom(ReportDocument.class)) {
                    return ReportDocument.Factory.newInstance();
                } else if ( targetClass.isAssignableFrom(org.priledor.xml.report.definition.ReportDocument.class)) {
                    return org.priledor.xml.report.definition.ReportDocument.Factory.newInstance();
                } else {
                    throw new RuntimeException("Cannot initialize source for " + targetClass);
                }
            }
        });
    }
    
    public ChangeManager getChangeManager() {
        // Creating the change manager reads getBaseContext, which goes through the manager, so the
        // manager has to be set before the first call.
        if ( changeManager == null ) {
            changeManager = new DmpChangeManager(getBaseContext());
        }
        return changeManager;
    }
    
    public BeanFactory getBeanFactory() {
        return factory;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public MutableDeserializer<XmlObject> getDeserializer() {
        // A raw cast bridges the deserializer type to the generic MutableDeserializer interface,
        // which is why the unchecked warning is suppressed.
        return (MutableDeserializer)deserializer;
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
    
    /**
     * Delegates to the inherited contains check for the id.
     */
    public boolean exists(String id){
        return contains(id);
    }
    
    public ClientWorkspaceCatalog getCatalog() {
        // Rebuilt from disk on every call, so it reflects files saved since the last call.
        return getDmpOfflineRepositoryManager().getCatalog(workspace);
    }
    
    public String getBaseContext() {
        return getMutableManager().getBaseContext();
    }

    /**
     * Returns a new ChangeSetImpl on each call; no changes are tracked by this class.
     */
    public ChangeSet<String> getUncommitedChanges() {
        return new ChangeSetImpl();
    }

    /**
     * The id is ignored and the call goes straight to commitAllChanges, so committing one object
     * throws just as committing everything does.
     */
    public synchronized String commitChanges(String id) throws StoreException{
        return commitAllChanges();
    }

    public synchronized String commitAllChanges() throws StoreException {
        throw new RuntimeException("Commit is not allowed in offline mode.");
    }

    /**
     * Like commitChanges, the id is ignored and the call always ends in the throw below.
     */
    public synchronized String revertChanges(String id) {
        return revertAllChanges();
    }

    public synchronized String revertAllChanges() {
        throw new RuntimeException("Revert is not allowed in offline mode.");
    }
    
    // Lock methods
    
    public LocalLockManager getLockManager() {
        return this;
    }
    
    /**
     * Refreshing just builds a new catalog, since getCatalog reads the workspace each time.
     */
    public ClientWorkspaceCatalog refreshCatalog(){
        return getCatalog();
    }

    public LockInformation[] getLocks(){
        return new LockInformation[0];
    }

    public LockInformation getLockInformation(String id) {
        throw new RuntimeException("Lock information is not applicable in offline mode.");
    }

    public LockInformation requestLock(String id) throws ExistingLockException, StoreException {
        throw new RuntimeException("Locking is not applicable in offline mode.");
    }
    
    public void releaseLock(String id) throws StoreException {
        throw new RuntimeException("Locking is not applicable in offline mode.");
    }

    public LockInformation[] getRepositoryLocks() {
        return new LockInformation[0];
    }
    
    // AccessManager methods
    
    public AccessRights getRights(IdentifiableBean bean) {
        logger.debug("Getting rights for: " + bean.getPrimaryIdentifier());
        if ( bean.getBeanType().isAssignableFrom(DataManagementPlanBean.class) ) {
            return new FullAccess();
        } else if ( bean.getBeanType().isAssignableFrom(DataManagementPlanDefinitionBean.class) ) {
            logger.debug("Checking for usage of defintion.");
            DmpOfflineRepositoryManager manager = getDmpOfflineRepositoryManager();
            if ( manager.getDefinitionReferences(workspace, bean.getPrimaryIdentifier()).isEmpty() ) {
                return new DeleteAccess();
            }
        }
        
        return new ReadOnlyAccess();
    }

    /**
     * Unlike the bean variant, definitions are not checked for use here, so only plan classes get
     * full access and everything else is read-only.
     */
    public AccessRights getRights(Class<? extends IdentifiableBean> beanClass) {
        if ( beanClass.isAssignableFrom(DataManagementPlanBean.class) ) {
            return new FullAccess();
        }
        
        return new ReadOnlyAccess();
    }
    
    public void setOffline(boolean offline) {
        // no-op
    }

    /**
     * The first call accepts any manager. Calling again with an equal manager is allowed, but a
     * different one throws. The manager is also handed to the superclass as its mutable manager,
     * which getBaseContext and updateLocalFiles rely on.
     */
    public void setDmpOfflineRepositoryManager(DmpOfflineRepositoryManager manager) {
        if ( this.manager != null && !this.manager.equals(manager)) {
            throw new RuntimeException("Manager cannot be reset.");
        }
        super.setMutableRepositoryManager(manager);
        this.manager = manager;
    }
    
    /**
     * Throws until setDmpOfflineRepositoryManager has been called.
     */
    protected final DmpOfflineRepositoryManager getDmpOfflineRepositoryManager() {
        if ( manager == null ) {
            throw new RuntimeException("Manager has not been set.");
        }
        return manager;
    }

    /**
     * Each call gets a new random transaction id, which is returned even when the set is empty and
     * nothing is saved. Files are written under the workspace at paths the manager derives from
     * each object's id, and the ids are collected in save order. If a save throws, files written
     * earlier stay on disk and no notification is sent.
     */
    protected synchronized String updateLocalFiles(Set<XmlObject> updates) {
        String transactionId = UUID.randomUUID().toString();

        SnapshotRepositoryManager<XmlObject> manager = getMutableManager();
        ArrayList<String> notifyList = new ArrayList<String>();

        for (XmlObject update : updates) {
            // Create file
            String path = manager.getFilePath(getBaseContext(), update);
            File updateFile = new File(workspace, path);

            // Save file
            manager.save(updateFile, update);

            notifyList.add(manager.getId(update));
        }

        // Listeners are told only when something was saved, and the Notifier runs on its own
        // thread so the caller does not wait for them.
        if (!notifyList.isEmpty()) {
            new Thread(new Notifier(this, new SaveEventImpl(transactionId, notifyList.toArray(new String[0])))).start();
        }

        return transactionId;
    }

}
