// Stand-in for the DMP web service, which cannot be had: its 13 operations, answered from a data
// folder, a set of users and locks kept in memory.
package dmpclient.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.ddialliance.ddi_3_1.xml.xmlbeans.reusable.InternationalStringType;
import org.ddialliance.ddi_3_1.xml.xmlbeans.studyunit.StudyUnitType;
import org.priledor.dmp.xml.xmlbeans.services.ChangeGroupType;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesRequestType;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesResponseType;
import org.priledor.dmp.xml.xmlbeans.services.GetDefinitionsRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetDefinitionsResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetDefinitionsResponseType;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsResponseType;
import org.priledor.dmp.xml.xmlbeans.services.GetPlansRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetPlansResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetPlansResponseType;
import org.priledor.dmp.xml.xmlbeans.services.GetStudiesRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetStudiesResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetStudiesResponseType;
import org.priledor.store.xml.xmlbeans.catalog.CatalogType;
import org.priledor.store.xml.xmlbeans.catalog.LevelType;
import org.priledor.store.xml.xmlbeans.catalog.NodeType;
import org.priledor.store.xml.xmlbeans.lock.LockInformationType;
import org.priledor.store.xml.xmlbeans.services.GetCatalogRequestDocument;
import org.priledor.store.xml.xmlbeans.services.GetCatalogResponseDocument;
import org.priledor.store.xml.xmlbeans.services.GetCatalogResponseType;
import org.priledor.store.xml.xmlbeans.services.ItemExistenceType;
import org.priledor.store.xml.xmlbeans.services.ItemsExistRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ItemsExistResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ItemsExistResponseType;
import org.priledor.store.xml.xmlbeans.services.LockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.LockRequestType;
import org.priledor.store.xml.xmlbeans.services.LockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.LockResponseType;
import org.priledor.store.xml.xmlbeans.services.LockValidityType;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockResponseType;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksRequestDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksResponseDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksResponseType;
import org.priledor.store.xml.xmlbeans.services.VerifyUserRequestDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyUserResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLockRequestType;
import org.priledor.store.xml.xmlbeans.services.ViewLockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLockResponseType;
import org.priledor.store.xml.xmlbeans.services.ViewLocksRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLocksResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLocksResponseType;
import org.priledor.store.xml.xmlbeans.user.UserType;
import org.priledor.xml.core.ContextualStringType;
import org.priledor.xml.core.VersionedObjectType;

import dmpclient.server.DataFolder.Kind;

/**
 * Answers each request document with its response document. An unknown user, a missing item or
 * an item locked by another user is answered with a Failure (or AlreadyLocked for a lock
 * request). A granted lock expires after {@link #LOCK_MILLISECONDS}.
 */
class DmpServices {

    static final long LOCK_MILLISECONDS = 60 * 60 * 1000L;

    private final DataFolder data;
    private final Set<String> users;
    /** Item id to the lock held on it. */
    private final Map<String, LockInformationType> locks = new LinkedHashMap<String, LockInformationType>();

    DmpServices(DataFolder data, Collection<String> users) {
        this.data = data;
        this.users = new HashSet<String>(users);
    }

    /** The response document to a request document of one of the 13 operations. */
    synchronized XmlObject answer(XmlObject request) throws IOException {
        if (request instanceof VerifyUserRequestDocument) {
            return verifyUser((VerifyUserRequestDocument) request);
        } else if (request instanceof ItemsExistRequestDocument) {
            return itemsExist((ItemsExistRequestDocument) request);
        } else if (request instanceof LockRequestDocument) {
            return lock((LockRequestDocument) request);
        } else if (request instanceof ReleaseLockRequestDocument) {
            return releaseLock((ReleaseLockRequestDocument) request);
        } else if (request instanceof ViewLockRequestDocument) {
            return viewLock((ViewLockRequestDocument) request);
        } else if (request instanceof ViewLocksRequestDocument) {
            return viewLocks((ViewLocksRequestDocument) request);
        } else if (request instanceof VerifyLocksRequestDocument) {
            return verifyLocks((VerifyLocksRequestDocument) request);
        } else if (request instanceof GetCatalogRequestDocument) {
            return getCatalog((GetCatalogRequestDocument) request);
        } else if (request instanceof GetPlansRequestDocument) {
            return getPlans((GetPlansRequestDocument) request);
        } else if (request instanceof GetDefinitionsRequestDocument) {
            return getDefinitions((GetDefinitionsRequestDocument) request);
        } else if (request instanceof GetStudiesRequestDocument) {
            return getStudies((GetStudiesRequestDocument) request);
        } else if (request instanceof GetItemsRequestDocument) {
            return getItems((GetItemsRequestDocument) request);
        } else if (request instanceof CommitChangesRequestDocument) {
            return commitChanges((CommitChangesRequestDocument) request);
        }
        XmlCursor cursor = request.newCursor();
        cursor.toFirstChild();
        String name = String.valueOf(cursor.getName());
        cursor.dispose();
        throw new IllegalArgumentException("Unknown request " + name);
    }

    private VerifyUserResponseDocument verifyUser(VerifyUserRequestDocument request) {
        VerifyUserResponseDocument response = VerifyUserResponseDocument.Factory.newInstance();
        String failure = userFailure(request.getVerifyUserRequest().getUser());
        response.addNewVerifyUserResponse();
        if (failure != null) {
            response.getVerifyUserResponse().setFailure(failure);
        }
        return response;
    }

    private ItemsExistResponseDocument itemsExist(ItemsExistRequestDocument request) {
        ItemsExistResponseDocument response = ItemsExistResponseDocument.Factory.newInstance();
        ItemsExistResponseType answer = response.addNewItemsExistResponse();
        String failure = userFailure(request.getItemsExistRequest().getUser());
        if (failure != null) {
            answer.setFailure(failure);
            return response;
        }
        for (String id : request.getItemsExistRequest().getItemIDList()) {
            ItemExistenceType item = answer.addNewItemId();
            item.setStringValue(id);
            item.setExists(data.find(id) != null);
        }
        return response;
    }

    private LockResponseDocument lock(LockRequestDocument request) {
        LockResponseDocument response = LockResponseDocument.Factory.newInstance();
        LockResponseType answer = response.addNewLockResponse();
        LockRequestType lockRequest = request.getLockRequest();
        String id = lockRequest.getItemID();
        String failure = itemFailure(lockRequest.getUser(), id);
        if (failure != null) {
            answer.setFailure(failure);
            return response;
        }
        String user = lockRequest.getUser().getId();
        LockInformationType held = heldLock(id);
        if (held != null && !held.getUser().getId().equals(user)) {
            answer.addNewAlreadyLocked().set(held);
            return response;
        }
        // A new lock, or the same user's lock again with a new expiration time.
        LockInformationType lock = LockInformationType.Factory.newInstance();
        lock.setItemID(id);
        lock.addNewUser().setId(user);
        lock.setLockId(held != null ? held.getLockId() : UUID.randomUUID().toString());
        lock.setLocked(true);
        Calendar expiration = Calendar.getInstance();
        expiration.setTimeInMillis(expiration.getTimeInMillis() + LOCK_MILLISECONDS);
        lock.setExpirationTime(expiration);
        locks.put(id, lock);
        answer.addNewGranted().set(lock);
        return response;
    }

    private ReleaseLockResponseDocument releaseLock(ReleaseLockRequestDocument request) {
        ReleaseLockResponseDocument response = ReleaseLockResponseDocument.Factory.newInstance();
        ReleaseLockResponseType answer = response.addNewReleaseLockResponse();
        LockInformationType sent = request.getReleaseLockRequest().getLockInformation();
        if (!holds(sent)) {
            answer.setFailure("Item (" + sent.getItemID() + ") is not locked by this lock of user ("
                    + (sent.getUser() == null ? null : sent.getUser().getId()) + ").");
            return response;
        }
        locks.remove(sent.getItemID());
        return response;
    }

    private ViewLockResponseDocument viewLock(ViewLockRequestDocument request) {
        ViewLockResponseDocument response = ViewLockResponseDocument.Factory.newInstance();
        ViewLockResponseType answer = response.addNewViewLockResponse();
        ViewLockRequestType viewRequest = request.getViewLockRequest();
        String failure = itemFailure(viewRequest.getUser(), viewRequest.getItemID());
        LockInformationType held = heldLock(viewRequest.getItemID());
        if (failure != null) {
            answer.setFailure(failure);
        } else if (held != null) {
            answer.addNewLockInformation().set(held);
        } else {
            answer.addNewNone();
        }
        return response;
    }

    private ViewLocksResponseDocument viewLocks(ViewLocksRequestDocument request) {
        ViewLocksResponseDocument response = ViewLocksResponseDocument.Factory.newInstance();
        ViewLocksResponseType answer = response.addNewViewLocksResponse();
        String failure = userFailure(request.getViewLocksRequest().getUser());
        if (failure != null) {
            answer.setFailure(failure);
            return response;
        }
        for (String id : new ArrayList<String>(locks.keySet())) {
            LockInformationType held = heldLock(id);
            if (held != null) {
                answer.addNewLockInformation().set(held);
            }
        }
        if (answer.sizeOfLockInformationArray() == 0) {
            answer.addNewNone();
        }
        return response;
    }

    private VerifyLocksResponseDocument verifyLocks(VerifyLocksRequestDocument request) {
        VerifyLocksResponseDocument response = VerifyLocksResponseDocument.Factory.newInstance();
        VerifyLocksResponseType answer = response.addNewVerifyLocksResponse();
        for (LockInformationType sent : request.getVerifyLocksRequest().getLockInformationList()) {
            boolean valid = holds(sent);
            LockValidityType validity = answer.addNewLockValidity();
            validity.set(valid ? heldLock(sent.getItemID()) : sent);
            validity.setValid(valid);
        }
        return response;
    }

    private GetCatalogResponseDocument getCatalog(GetCatalogRequestDocument request) {
        GetCatalogResponseDocument response = GetCatalogResponseDocument.Factory.newInstance();
        GetCatalogResponseType answer = response.addNewGetCatalogResponse();
        String failure = userFailure(request.getGetCatalogRequest().getUser());
        if (failure != null) {
            answer.setFailure(failure);
            return response;
        }
        CatalogType catalog = answer.addNewCatalog();
        for (Kind kind : Kind.values()) {
            LevelType level = catalog.addNewLevel();
            level.setContextId(kind.folder);
            ContextualStringType levelName = level.addNewName();
            levelName.setLang("en");
            setText(levelName, Character.toUpperCase(kind.folder.charAt(0)) + kind.folder.substring(1));
            for (Map.Entry<String, XmlObject> entry : data.documents(kind).entrySet()) {
                NodeType node = level.addNewNode();
                node.setId(entry.getKey());
                node.setType(kind.beanType);
                addNames(node, entry.getValue());
            }
        }
        return response;
    }

    /** A node's names and timestamp: a report's Names and versionDate, a study's Titles and versionDate. */
    private static void addNames(NodeType node, XmlObject document) {
        Calendar versionDate = null;
        if (document instanceof VersionedObjectType) {
            VersionedObjectType report = (VersionedObjectType) document;
            for (ContextualStringType name : report.getNameList()) {
                node.addNewName().set(name);
            }
            versionDate = report.isSetVersionDate() ? report.getVersionDate() : null;
        } else {
            StudyUnitType study = (StudyUnitType) document;
            for (InternationalStringType title : study.getCitation().getTitleList()) {
                ContextualStringType name = node.addNewName();
                setText(name, title.getStringValue());
                if (title.isSetLang()) {
                    name.setLang(title.getLang());
                }
            }
            if (study.isSetVersionDate()) {
                // a study's versionDate may be a date without a time, which a timestamp must have
                versionDate = Calendar.getInstance();
                versionDate.setTimeInMillis(study.getVersionDate().getTimeInMillis());
            }
        }
        if (versionDate != null) {
            node.setTimestamp(versionDate);
        }
    }

    /** Sets the text of a mixed-content element. */
    private static void setText(ContextualStringType name, String text) {
        XmlCursor cursor = name.newCursor();
        cursor.setTextValue(text);
        cursor.dispose();
    }

    private GetPlansResponseDocument getPlans(GetPlansRequestDocument request) {
        GetPlansResponseDocument response = GetPlansResponseDocument.Factory.newInstance();
        GetPlansResponseType answer = response.addNewGetPlansResponse();
        String failure = userFailure(request.getGetPlansRequest().getUser());
        if (failure != null) {
            answer.setFailure(failure);
            return response;
        }
        for (XmlObject plan : data.documents(Kind.PLANS).values()) {
            answer.addNewReport().set(plan);
        }
        return response;
    }

    private GetDefinitionsResponseDocument getDefinitions(GetDefinitionsRequestDocument request) {
        GetDefinitionsResponseDocument response = GetDefinitionsResponseDocument.Factory.newInstance();
        GetDefinitionsResponseType answer = response.addNewGetDefinitionsResponse();
        String failure = userFailure(request.getGetDefinitionsRequest().getUser());
        if (failure != null) {
            answer.setFailure(failure);
            return response;
        }
        for (XmlObject definition : data.documents(Kind.DEFINITIONS).values()) {
            answer.addNewReport().set(definition);
        }
        return response;
    }

    private GetStudiesResponseDocument getStudies(GetStudiesRequestDocument request) {
        GetStudiesResponseDocument response = GetStudiesResponseDocument.Factory.newInstance();
        GetStudiesResponseType answer = response.addNewGetStudiesResponse();
        String failure = userFailure(request.getGetStudiesRequest().getUser());
        if (failure != null) {
            answer.setFailure(failure);
            return response;
        }
        for (XmlObject study : data.documents(Kind.STUDIES).values()) {
            answer.addNewStudyUnit().set(study);
        }
        return response;
    }

    private GetItemsResponseDocument getItems(GetItemsRequestDocument request) {
        GetItemsResponseDocument response = GetItemsResponseDocument.Factory.newInstance();
        GetItemsResponseType answer = response.addNewGetItemsResponse();
        UserType user = request.getGetItemsRequest().getUser();
        List<XmlObject> found = new ArrayList<XmlObject>();
        for (org.priledor.ws.core.IdentifierType identifier : request.getGetItemsRequest().getIdentifierList()) {
            String failure = itemFailure(user, identifier.getStringValue());
            if (failure != null) {
                answer.setFailure(failure);
                return response;
            }
            found.add(data.find(identifier.getStringValue()));
        }
        addDocuments(found, answer.getReportList(), answer.getReport2List(), answer.getStudyUnitList());
        return response;
    }

    private CommitChangesResponseDocument commitChanges(CommitChangesRequestDocument request) throws IOException {
        CommitChangesResponseDocument response = CommitChangesResponseDocument.Factory.newInstance();
        CommitChangesResponseType answer = response.addNewCommitChangesResponse();
        CommitChangesRequestType commit = request.getCommitChangesRequest();
        String failure = userFailure(commit.getUser());
        List<XmlObject> changed = new ArrayList<XmlObject>();
        for (ChangeGroupType group : new ChangeGroupType[] {commit.getAdditions(), commit.getUpdates()}) {
            if (group != null) {
                changed.addAll(group.getReportList());
                changed.addAll(group.getReport2List());
                changed.addAll(group.getStudyUnitList());
            }
        }
        List<String> ids = new ArrayList<String>(commit.getDeletionList());
        for (XmlObject document : changed) {
            ids.add(DataFolder.idOf(document));
        }
        for (String id : ids) {
            if (failure != null) {
                break;
            }
            LockInformationType held = heldLock(id);
            if (Kind.of(id) == null) {
                failure = "Unknown kind of item (" + id + ").";
            } else if (held != null && !held.getUser().getId().equals(commit.getUser().getId())) {
                failure = "Item (" + id + ") is locked by user (" + held.getUser().getId() + ").";
            }
        }
        if (failure != null) {
            answer.setFailure(failure);
            return response;
        }
        for (String id : commit.getDeletionList()) {
            data.delete(id);
        }
        List<XmlObject> stored = new ArrayList<XmlObject>();
        for (XmlObject document : changed) {
            stored.add(data.store(document));
        }
        addDocuments(stored, answer.getReportList(), answer.getReport2List(), answer.getStudyUnitList());
        return response;
    }

    /** Copies documents into a response's definition Reports, plan Reports and StudyUnits. */
    private static void addDocuments(List<XmlObject> documents,
            List<org.priledor.xml.report.definition.ReportType> definitions,
            List<org.priledor.xml.report.ReportType> plans, List<StudyUnitType> studies) {
        for (XmlObject document : documents) {
            if (document instanceof org.priledor.xml.report.definition.ReportType) {
                definitions.add((org.priledor.xml.report.definition.ReportType) document);
            } else if (document instanceof org.priledor.xml.report.ReportType) {
                plans.add((org.priledor.xml.report.ReportType) document);
            } else if (document instanceof StudyUnitType) {
                studies.add((StudyUnitType) document);
            }
        }
    }

    /** Null for a known user, else the failure message. */
    private String userFailure(UserType user) {
        String id = user == null ? null : user.getId();
        return users.contains(id) ? null : "Unknown user (" + id + ").";
    }

    /** Null for a known user and an existing item, else the failure message. */
    private String itemFailure(UserType user, String id) {
        String failure = userFailure(user);
        if (failure == null && data.find(id) == null) {
            failure = "Item (" + id + ") not found.";
        }
        return failure;
    }

    /** The unexpired lock on an item, or null; an expired lock is dropped. */
    private LockInformationType heldLock(String id) {
        LockInformationType lock = locks.get(id);
        if (lock != null && lock.getExpirationTime().getTimeInMillis() < System.currentTimeMillis()) {
            locks.remove(id);
            lock = null;
        }
        return lock;
    }

    /** Whether the server holds this lock: same item, user and lock id. */
    private boolean holds(LockInformationType sent) {
        LockInformationType held = sent == null ? null : heldLock(sent.getItemID());
        return held != null && sent.getUser() != null
                && held.getUser().getId().equals(sent.getUser().getId())
                && Objects.equals(held.getLockId(), sent.getLockId());
    }
}
