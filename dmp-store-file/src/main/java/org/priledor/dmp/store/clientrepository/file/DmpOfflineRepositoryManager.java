/*
 * Builds a three-level client workspace catalog, for plans, definitions and studies, from the XML
 * files in matching subdirectories of a workspace, and finds the plans that use a given
 * definition. getCatalog lists each directory and parses every file into a node through getNode.
 * getNode picks the node shape from the root XML type: both report types go through the
 * NamedObjectType overload, and study units go through their own overload. Parse and I/O errors
 * are rethrown as RuntimeException, so one unreadable file aborts the whole catalog or search.
 */
package org.priledor.dmp.store.clientrepository.file;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.ddialliance.ddi_3_1.xml.xmlbeans.studyunit.StudyUnitType;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.ddi.lifecycle.studyunit.StudyUnitBean;
import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;
import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.catalog.impl.ClientWorkspaceXmlCatalog;
import org.priledor.store.catalog.impl.ClientWorkspaceXmlLevel;
import org.priledor.store.catalog.impl.ClientWorkspaceXmlNode;
import org.priledor.text.ContextKey;
import org.priledor.text.ContextKeySet;
import org.priledor.text.ContextualText;
import org.priledor.text.ContextualTextSet;
import org.priledor.text.xml.ContextualTextDeserializer;
import org.priledor.util.xmlbeans.XmlObjectCaster;
import org.priledor.xml.core.NamedObjectType;
import org.priledor.xml.report.ReportType;

public class DmpOfflineRepositoryManager extends DmpRepositoryManager {
    
    /**
     * Uses the runtime class, so a subclass logs under its own name instead of this one.
     */
    protected Log logger = LogFactory.getLog(this.getClass());
    
    public ClientWorkspaceCatalog getCatalog(File workspace) {
        ClientWorkspaceXmlCatalog catalog = new ClientWorkspaceXmlCatalog();
        // Each level gets a short label, a longer label and the directory name from
        // DmpRepositoryManager; the labels are single context-free texts built by createTextSet.
        ClientWorkspaceXmlLevel planLevel = new ClientWorkspaceXmlLevel(createTextSet("Data Managent Plans"), 
                createTextSet("Data Management Plans"), plans, null, null);
        ClientWorkspaceXmlLevel definitionLevel = new ClientWorkspaceXmlLevel(createTextSet(
                "Data Managent Definitions"), createTextSet("Data Management Definitions"), definitions, null, null);
        ClientWorkspaceXmlLevel studyLevel = new ClientWorkspaceXmlLevel(createTextSet("Studies"), createTextSet(
                "DDI Study Units"), studies, null, null);

        
        // The directories are resolved against the given workspace, so the same manager can serve
        // any workspace passed in.
        File plansDir = new File(workspace, plans);
        File definitionsDir = new File(workspace, definitions);
        File studiesDir = new File(workspace, studies);
        
        // A missing directory leaves its level without nodes, but the level is still added to the
        // catalog below.
        if ( plansDir.exists() ) {
            for ( File plan : plansDir.listFiles() ) {
                planLevel.addExternalNode(getNode(plan, planLevel));
            }
        }
        
        if ( definitionsDir.exists() ) {
            for ( File definition: definitionsDir.listFiles() ) {
                definitionLevel.addExternalNode(getNode(definition, definitionLevel));
            }
        }
        
        if ( studiesDir.exists() ) {
            for ( File plan : studiesDir.listFiles() ) {
                studyLevel.addExternalNode(getNode(plan, studyLevel));
            }
        }
        
        // Levels are filled before being added and go in plan, definition, study order.
        catalog.addLevel(planLevel);
        catalog.addLevel(definitionLevel);
        catalog.addLevel(studyLevel);
        
        return catalog;
    }
    
    /**
     * Returns the ids of plan reports whose definition id exactly equals the given id, for example
     * {"p1"} when only plan p1 names definition "d1". It returns an empty set when the plans
     * directory is missing or nothing matches. Every plan file is parsed again on each call, and
     * files whose root is not a plan report are skipped.
     */
    public Set<String> getDefinitionReferences(File workspace, String id) {
        logger.debug("Searching for plans using definition: " + id);
        HashSet<String> planIds = new HashSet<String>();
        File plansDir = new File(workspace, plans);
        if ( plansDir.exists() ) {
            for ( File f : plansDir.listFiles() ) {
                try {
                    XmlObject xml = XmlObject.Factory.parse(f);
                    if ( XmlObjectCaster.canCast(ReportType.class, xml, false)) {
                        ReportType report = XmlObjectCaster.cast(ReportType.class, xml);    
                        logger.debug("Checking report: " + report.getId());
                        if ( report.getDefinition().getId().equals(id) ) {
                            logger.debug("Report [" + report.getId() + "] is using definition.");
                            planIds.add(report.getId());
                        }
                    }    
                } catch(XmlException e) {
                    // A parse or read failure on any one file ends the whole search rather than
                    // skipping that file.
                    throw new RuntimeException(e);
                } catch(IOException e) {
                    throw new RuntimeException(e);
                }
                
            }
        }
        return planIds;
    }
    
    /**
     * Maps a workspace file to a catalog node by its root XML type: plan reports become
     * DataManagementPlanBean nodes, definition reports become DataManagementPlanDefinitionBean
     * nodes and study units become StudyUnitBean nodes; anything else throws.
     */
    protected ClientWorkspaceXmlNode getNode(File f, ClientWorkspaceXmlLevel level) {
        try {
            XmlObject xml = XmlObject.Factory.parse(f);
            // Plan reports are tested first, then definition reports, then study units; the first
            // type that matches decides the bean class of the node.
            if ( XmlObjectCaster.canCast(ReportType.class, xml, false)) {
                return getNode(DataManagementPlanBean.class, XmlObjectCaster.cast(ReportType.class, xml), level);
            } else if ( XmlObjectCaster.canCast(org.priledor.xml.report.definition.ReportType.class, xml, false)) {
                return getNode(DataManagementPlanDefinitionBean.class, XmlObjectCaster.cast(org.priledor.xml.report.definition.ReportType.class, xml), level);
            } else if ( XmlObjectCaster.canCast(StudyUnitType.class, xml, false)) {
                return getNode(XmlObjectCaster.cast(StudyUnitType.class, xml), level);
            }
            // Reached for unknown content. A parsed file's type is a document type, or no type for
            // content no schema knows; neither has a name, so the message names the root element.
            XmlCursor root = xml.newCursor();
            root.toFirstChild();
            throw new RuntimeException("Invalid content in the repository: " + root.getName());
        } catch(XmlException e) {
            throw new RuntimeException(e);
        } catch(IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Takes the node id from the XML id and deserializes both the name list and the documentation
     * list into contextual text sets.
     */
    protected ClientWorkspaceXmlNode getNode(Class<? extends IdentifiableBean> beanClass, NamedObjectType xml, 
            ClientWorkspaceXmlLevel level) {
        return new ClientWorkspaceXmlNode(
                xml.getId(),
                beanClass,
                ContextualTextDeserializer.deserialize(xml.getNameList()),
                ContextualTextDeserializer.deserialize(xml.getDocumentationList()),
                null,
                level,
                null);
    }
    
    /**
     * A study node uses the URN as its id and the first citation title as its only label, with an
     * empty documentation set; a study unit with no title makes getTitleArray(0) throw.
     */
    protected ClientWorkspaceXmlNode getNode(StudyUnitType xml, ClientWorkspaceXmlLevel level) {
        return new ClientWorkspaceXmlNode(
                xml.getUrn(),
                StudyUnitBean.class,
                createTextSet(xml.getCitation().getTitleArray(0).getStringValue()),
                new ContextualTextSet(new ContextualText[0]),
                null,
                level,
                null);
    }
    
    /**
     * Wraps one plain string as a text set holding a single text with an empty context key set.
     */
    protected ContextualTextSet createTextSet(String value) {
        ContextualText text = new ContextualText(new ContextKeySet(new ContextKey[0]), value, false);
        ContextualTextSet textSet = new ContextualTextSet(new ContextualText[]{text});
        return textSet;
    }

}
