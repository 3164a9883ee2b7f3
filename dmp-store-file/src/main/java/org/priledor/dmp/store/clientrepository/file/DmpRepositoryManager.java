/*
 * Maps DMP and DDI identifiers to relative file paths and stores each top-level container as one
 * XML file in a snapshot file repository. Plan and definition ids carry the prefixes
 * "urn:dmp:plan:" and "urn:dmp:definition:". Those prefixes are stripped to give file names under
 * plans or definitions, while DDI study unit URNs map under studies. checkId allows only
 * container-level ids through get and contains, and getCatalog and query throw RuntimeException.
 */
package org.priledor.dmp.store.clientrepository.file;

import java.io.File;
import java.io.IOException;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.ddialliance.ddi_3_1.xml.xmlbeans.reusable.AbstractIdentifiableType;
import org.priledor.ddi_3_1.util.DdiClass;
import org.priledor.ddi_3_1.util.URN;
import org.priledor.dmp.beans.DmpIDUtils;
import org.priledor.store.catalog.Catalog;
import org.priledor.store.exceptions.InvalidCriteriaException;
import org.priledor.store.exceptions.ObjectNotFoundException;
import org.priledor.store.query.Criteria;
import org.priledor.store.query.SearchResult;
import org.priledor.store.repository.file.container.SnapshotRepositoryManager;
import org.priledor.util.xmlbeans.XmlObjectCaster;
import org.priledor.xml.core.IdentifiedObjectType;

public class DmpRepositoryManager implements SnapshotRepositoryManager<XmlObject> {
    
    /**
     * Returned unchanged by getBaseContext.
     */
    protected static final String baseContext = "ROOT_CONTEXT";
    
    /**
     * Both the plan and the definition prefixes extend this one, so checkId treats any id
     * containing it as a DMP id.
     */
    protected static final String DMP_PREFIX = "urn:dmp:";
    protected static final String DEFINITION_PREFIX = DMP_PREFIX + "definition:";
    protected static final String PLAN_PREFIX = DMP_PREFIX + "plan:";
    
    /**
     * These directory names are shared with DmpOfflineRepositoryManager, which reads the same
     * folders to build its catalog.
     */
    protected static final String plans = "plans";
    protected static final String definitions = "definitions";
    protected static final String studies = "studies";
    
    /**
     * The saveOuter option writes the object's own element and not just its contents; aggressive
     * namespaces reduces repeated namespace prefix declarations.
     */
    protected static final XmlOptions saveOptions = new XmlOptions().setSaveOuter().setSaveAggressiveNamespaces();
    
    public Catalog getCatalog(File workspace) {
        throw new RuntimeException("getCatalog method for file repository not implemented.");
    }
    
    /**
     * The same three directories are returned for every context id.
     */
    public String[] getContextFilePaths(String contextId) {
        return new String[] {definitions, plans, studies};
    }
    
    public String getContainerFilePath(String id) {
        return idToPath(id);
    }

    /**
     * Only validates the id and checks that the container file exists; the file is not parsed.
     */
    public boolean contains(File container, String id) {
        checkId(id);
        return container.exists();
    }

    /**
     * Throws ObjectNotFoundException when the file is absent; otherwise the whole file is parsed,
     * and XmlBeans errors are rethrown unchecked.
     */
    public XmlObject get(File container, String id) throws ObjectNotFoundException {
        checkId(id);
        if ( !container.exists() ) {
            throw new ObjectNotFoundException(id);
        }
        try {
            return  XmlObject.Factory.parse(container);
        } catch(XmlException e) {
            throw new RuntimeException(e);
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    public SearchResult query(Criteria<?> criteria, File ... containers) throws InvalidCriteriaException {
        throw new RuntimeException("File repository query method not implmeneted.");
    }

    public String getBaseContext() {
        return baseContext;
    }
    
    /**
     * The context id is ignored: the path depends only on the id read from the XML itself.
     */
    public String getFilePath(String contextId, XmlObject container) {
        return idToPath(getId(container));
    }

    public void save(File file, XmlObject container) {
        try {
            // The parent directory is created first because saving the XML does not create missing
            // directories.
            if ( !file.getParentFile().exists() ) {
                file.getParentFile().mkdirs();
            }
            container.save(file, saveOptions);
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * A DDI identifiable object is identified by its URN and a DMP identified object by its id;
     * any other root type throws, with its schema type name in the message.
     */
    public String getId(XmlObject container) {
        if ( XmlObjectCaster.canCast(AbstractIdentifiableType.class, container, false)) {
            return XmlObjectCaster.cast(AbstractIdentifiableType.class, container).getUrn();
        } else if ( XmlObjectCaster.canCast(IdentifiedObjectType.class, container, false)) {
            return XmlObjectCaster.cast(IdentifiedObjectType.class, container).getId();
        } else {
            throw new RuntimeException("Unknown XML object (" + container.schemaType().getName().toString() + ").");
        }
    }
    
    /**
     * A plan id such as "urn:dmp:plan:123" becomes "plans/123", using the platform separator. For
     * a DDI study unit, agency, id and version are joined with no separator, so agency "a", id
     * "s1" and version "1.0" give "studies/as11.0". DDI URNs of other classes, and ids with no
     * known prefix, reach the final throw.
     */
    protected String idToPath(String id) {
        if ( id.contains("urn:ddi") ) {
            URN urn = URN.getURN(id);
            if ( urn.getDDIClass().equals(DdiClass.StudyUnit)) {
                return studies + File.separator + urn.getAgency() + urn.getId() + urn.getVersion();
            }
        } else if ( id.contains(PLAN_PREFIX) ){
            return plans + File.separator + id.replace(PLAN_PREFIX, "");
        } else if ( id.contains(DEFINITION_PREFIX) ) {
            return definitions + File.separator + id.replace(DEFINITION_PREFIX, "");
        }
        
        throw new RuntimeException("Cannot get path for id (" + id + ")");
    }
    
    /**
     * Rejects a DDI URN that has a parent and a DMP id whose container id differs from itself. Any
     * other id passes, so the method returns true whenever it does not throw.
     */
    protected boolean checkId(String id) {
        if ( id.contains("urn:ddi") ) {
            if ( URN.getURN(id).hasParent()) {
                throw new RuntimeException("Can only get DDI maintainable objects.");
            }
        } else if ( id.contains(DMP_PREFIX) ) {
            if ( !DmpIDUtils.getContainerID(id).equals(id) ) {
                throw new RuntimeException("Can only get DMP container objects.");
            }
        }
        return true;
    }
}
