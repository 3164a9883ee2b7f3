// Stand-in for the DMP web service, which cannot be had: the documents it keeps, in one folder.
package dmpclient.server;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.ddialliance.ddi_3_1.xml.xmlbeans.studyunit.StudyUnitDocument;
import org.ddialliance.ddi_3_1.xml.xmlbeans.studyunit.StudyUnitType;

/**
 * Plan reports in plans/, definition reports in definitions/ and DDI study units in studies/.
 * A plan urn:dmp:plan:NAME is the file plans/NAME, a definition urn:dmp:definition:NAME the file
 * definitions/NAME; a study is found by the urn in its file, and a new one is written to a file
 * named after its urn. Documents are handled as their root element: a plan or definition
 * ReportType, or a StudyUnitType.
 */
class DataFolder {

    /** The three kinds of document, each with its folder, id prefix and bean interface name. */
    enum Kind {
        PLANS("plans", "urn:dmp:plan:", "org.priledor.dmp.beans.DataManagementPlanBean"),
        DEFINITIONS("definitions", "urn:dmp:definition:",
                "org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean"),
        STUDIES("studies", "urn:ddi", "org.priledor.beans.ddi.lifecycle.studyunit.StudyUnitBean");

        final String folder;
        final String prefix;
        final String beanType;

        Kind(String folder, String prefix, String beanType) {
            this.folder = folder;
            this.prefix = prefix;
            this.beanType = beanType;
        }

        /** The kind an item id belongs to, or null. */
        static Kind of(String id) {
            for (Kind kind : values()) {
                if (id != null && id.startsWith(kind.prefix)) {
                    return kind;
                }
            }
            return null;
        }

        /** The kind of a plan ReportType, definition ReportType or StudyUnitType, or null. */
        static Kind of(XmlObject root) {
            if (root instanceof org.priledor.xml.report.ReportType) {
                return PLANS;
            } else if (root instanceof org.priledor.xml.report.definition.ReportType) {
                return DEFINITIONS;
            } else if (root instanceof StudyUnitType) {
                return STUDIES;
            }
            return null;
        }
    }

    private static final XmlOptions SAVE_OPTIONS =
            new XmlOptions().setSavePrettyPrint().setSaveAggressiveNamespaces();

    private final File root;

    DataFolder(File root) {
        this.root = root;
        for (Kind kind : Kind.values()) {
            new File(root, kind.folder).mkdirs();
        }
    }

    File getRoot() {
        return root;
    }

    /** The id of a document's root element: the id of a report, the urn of a study. */
    static String idOf(XmlObject root) {
        if (root instanceof org.priledor.xml.report.ReportType) {
            return ((org.priledor.xml.report.ReportType) root).getId();
        } else if (root instanceof org.priledor.xml.report.definition.ReportType) {
            return ((org.priledor.xml.report.definition.ReportType) root).getId();
        } else if (root instanceof StudyUnitType) {
            return ((StudyUnitType) root).getUrn();
        }
        throw new IllegalArgumentException("Not a plan, definition or study: " + root.schemaType());
    }

    /** All documents of a kind by id, in file name order; files of another type are skipped. */
    Map<String, XmlObject> documents(Kind kind) {
        Map<String, XmlObject> documents = new LinkedHashMap<String, XmlObject>();
        for (Map.Entry<File, XmlObject> entry : files(kind).entrySet()) {
            documents.put(idOf(entry.getValue()), entry.getValue());
        }
        return documents;
    }

    /** The document with this id, or null. */
    XmlObject find(String id) {
        Map.Entry<File, XmlObject> entry = entryOf(id);
        return entry == null ? null : entry.getValue();
    }

    /** Removes the document with this id; false when there is none. */
    boolean delete(String id) {
        Map.Entry<File, XmlObject> entry = entryOf(id);
        return entry != null && entry.getKey().delete();
    }

    /**
     * Writes a plan or definition ReportType or a StudyUnitType with versionDate set to now, and
     * returns it as stored.
     */
    XmlObject store(XmlObject document) throws IOException {
        Kind kind = Kind.of(document);
        String id = kind == null ? null : idOf(document);
        if (kind == null || kind != Kind.of(id)) {
            throw new IllegalArgumentException("Unexpected document (" + id + ")");
        }
        Calendar now = Calendar.getInstance();
        XmlObject stored;
        XmlObject storedRoot;
        if (kind == Kind.PLANS) {
            org.priledor.xml.report.ReportDocument plan =
                    org.priledor.xml.report.ReportDocument.Factory.newInstance();
            plan.setReport((org.priledor.xml.report.ReportType) document);
            plan.getReport().setVersionDate(now);
            stored = plan;
            storedRoot = plan.getReport();
        } else if (kind == Kind.DEFINITIONS) {
            org.priledor.xml.report.definition.ReportDocument definition =
                    org.priledor.xml.report.definition.ReportDocument.Factory.newInstance();
            definition.setReport((org.priledor.xml.report.definition.ReportType) document);
            definition.getReport().setVersionDate(now);
            stored = definition;
            storedRoot = definition.getReport();
        } else {
            StudyUnitDocument study = StudyUnitDocument.Factory.newInstance();
            study.setStudyUnit((StudyUnitType) document);
            study.getStudyUnit().setVersionDate(now);
            stored = study;
            storedRoot = study.getStudyUnit();
        }
        Map.Entry<File, XmlObject> entry = entryOf(id);
        File file = entry == null ? newFile(kind, id) : entry.getKey();
        stored.save(file, SAVE_OPTIONS);
        return storedRoot;
    }

    /** The existing file of an id with its document, or null. */
    private Map.Entry<File, XmlObject> entryOf(String id) {
        Kind kind = Kind.of(id);
        if (kind == null) {
            return null;
        }
        if (kind == Kind.STUDIES) {
            for (Map.Entry<File, XmlObject> entry : files(kind).entrySet()) {
                if (id.equals(idOf(entry.getValue()))) {
                    return entry;
                }
            }
            return null;
        }
        File file = newFile(kind, id);
        XmlObject document = file.isFile() ? read(kind, file) : null;
        return document == null ? null : new AbstractMap.SimpleEntry<File, XmlObject>(file, document);
    }

    /** Where a new document of this id goes. */
    private File newFile(Kind kind, String id) {
        String name = id.substring(kind.prefix.length());
        if (kind == Kind.STUDIES) {
            name = id.replaceAll("[^A-Za-z0-9._-]", "_");
        }
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            throw new IllegalArgumentException("Unusable id (" + id + ")");
        }
        return new File(new File(root, kind.folder), name);
    }

    private Map<File, XmlObject> files(Kind kind) {
        Map<File, XmlObject> files = new LinkedHashMap<File, XmlObject>();
        File[] list = new File(root, kind.folder).listFiles(File::isFile);
        if (list != null) {
            Arrays.sort(list);
            for (File file : list) {
                XmlObject document = read(kind, file);
                if (document != null) {
                    files.put(file, document);
                }
            }
        }
        return files;
    }

    /** The root element of a file if it is a document of that kind, else null. */
    private static XmlObject read(Kind kind, File file) {
        XmlObject document;
        try {
            document = XmlObject.Factory.parse(file);
        } catch (XmlException | IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        if (kind == Kind.PLANS && document instanceof org.priledor.xml.report.ReportDocument) {
            return ((org.priledor.xml.report.ReportDocument) document).getReport();
        } else if (kind == Kind.DEFINITIONS
                && document instanceof org.priledor.xml.report.definition.ReportDocument) {
            return ((org.priledor.xml.report.definition.ReportDocument) document).getReport();
        } else if (kind == Kind.STUDIES && document instanceof StudyUnitDocument) {
            return ((StudyUnitDocument) document).getStudyUnit();
        }
        return null;
    }
}
