package dmpclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.priledor.dmp.store.repository.client.exception.ConfigurationException;
import org.priledor.dmp.store.repository.client.ws.DmpWebServiceClient;
import org.priledor.dmp.store.repository.client.ws.ServiceConfiguration;
import org.priledor.dmp.store.repository.client.ws.impl.DmpWebServiceClientImpl;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesRequestType;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesResponseType;
import org.priledor.dmp.xml.xmlbeans.services.GetDefinitionsRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsRequestType;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsResponseType;
import org.priledor.dmp.xml.xmlbeans.services.GetPlansRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetStudiesRequestDocument;
import org.priledor.store.xml.xmlbeans.catalog.CatalogType;
import org.priledor.store.xml.xmlbeans.catalog.NodeType;
import org.priledor.store.xml.xmlbeans.lock.LockInformationType;
import org.priledor.store.xml.xmlbeans.services.GetCatalogRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ItemsExistRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ItemsExistRequestType;
import org.priledor.store.xml.xmlbeans.services.ItemsExistResponseType;
import org.priledor.store.xml.xmlbeans.services.LockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.LockResponseType;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksRequestDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksResponseType;
import org.priledor.store.xml.xmlbeans.services.VerifyUserRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLocksRequestDocument;
import org.priledor.xml.report.ReportType;

/** The DMP web service client against the stand-in server, each of its 13 operations. */
public class DmpWebServiceClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DmpServer server;
    private DmpWebServiceClient client;

    @Before
    public void startServer() throws Exception {
        server = new DmpServer(TestData.fill(folder.newFolder("data")), 0, Arrays.asList("test_user", "alice"));
        server.start();
        client = new DmpWebServiceClientImpl(new ServiceConfiguration(server.getUrl(), "test_user"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void readsUsersItemsCatalogAndDocuments() {
        VerifyUserRequestDocument verify = VerifyUserRequestDocument.Factory.newInstance();
        verify.addNewVerifyUserRequest().addNewUser().setId("alice");
        assertFalse(client.verifyUser(verify).getVerifyUserResponse().isSetFailure());

        ItemsExistRequestDocument exist = ItemsExistRequestDocument.Factory.newInstance();
        ItemsExistRequestType existRequest = exist.addNewItemsExistRequest();
        existRequest.addNewUser().setId("test_user");
        existRequest.addItemID(TestData.PLAN);
        existRequest.addItemID("urn:dmp:plan:missing");
        ItemsExistResponseType existResponse = client.itemsExist(exist).getItemsExistResponse();
        assertEquals(TestData.PLAN, existResponse.getItemIdArray(0).getStringValue());
        assertTrue(existResponse.getItemIdArray(0).getExists());
        assertFalse(existResponse.getItemIdArray(1).getExists());

        GetCatalogRequestDocument catalogRequest = GetCatalogRequestDocument.Factory.newInstance();
        catalogRequest.addNewGetCatalogRequest().addNewUser().setId("test_user");
        catalogRequest.getGetCatalogRequest().addNewAll();
        CatalogType catalog = client.getCatalog(catalogRequest).getGetCatalogResponse().getCatalog();
        assertEquals(3, catalog.sizeOfLevelArray());
        assertEquals("plans", catalog.getLevelArray(0).getContextId());
        assertEquals("definitions", catalog.getLevelArray(1).getContextId());
        assertEquals("studies", catalog.getLevelArray(2).getContextId());
        NodeType plan = catalog.getLevelArray(0).getNodeArray(0);
        assertEquals(TestData.PLAN, plan.getId());
        assertEquals("org.priledor.dmp.beans.DataManagementPlanBean", plan.getType());
        assertEquals("First plan", plan.getNameArray(0).newCursor().getTextValue());
        assertEquals(2020, plan.getTimestamp().get(Calendar.YEAR));
        NodeType study = catalog.getLevelArray(2).getNodeArray(0);
        assertEquals(TestData.STUDY, study.getId());
        assertEquals("First study", study.getNameArray(0).newCursor().getTextValue());

        GetPlansRequestDocument plans = GetPlansRequestDocument.Factory.newInstance();
        plans.addNewGetPlansRequest().addNewUser().setId("test_user");
        assertEquals(TestData.PLAN, client.getPlans(plans).getGetPlansResponse().getReportArray(0).getId());
        GetDefinitionsRequestDocument definitions = GetDefinitionsRequestDocument.Factory.newInstance();
        definitions.addNewGetDefinitionsRequest().addNewUser().setId("test_user");
        assertEquals(TestData.DEFINITION,
                client.getDefinitions(definitions).getGetDefinitionsResponse().getReportArray(0).getId());
        GetStudiesRequestDocument studies = GetStudiesRequestDocument.Factory.newInstance();
        studies.addNewGetStudiesRequest().addNewUser().setId("test_user");
        assertEquals(TestData.STUDY,
                client.getStudies(studies).getGetStudiesResponse().getStudyUnitArray(0).getUrn());

        GetItemsResponseType items = client.getItems(items("test_user", TestData.PLAN, TestData.DEFINITION,
                TestData.STUDY)).getGetItemsResponse();
        assertEquals(TestData.DEFINITION, items.getReportArray(0).getId());
        assertEquals(TestData.PLAN, items.getReport2Array(0).getId());
        assertEquals(TestData.STUDY, items.getStudyUnitArray(0).getUrn());
    }

    @Test
    public void grantsShowsVerifiesAndReleasesLocks() {
        LockResponseType lock = client.requestLock(lock("test_user", TestData.PLAN)).getLockResponse();
        LockInformationType granted = lock.getGranted();
        assertNotNull(granted);
        assertTrue(granted.getLocked());
        assertEquals("test_user", granted.getUser().getId());
        assertTrue(granted.getExpirationTime().after(Calendar.getInstance()));
        assertEquals(granted.getLockId(),
                client.requestLock(lock("test_user", TestData.PLAN)).getLockResponse().getGranted().getLockId());

        ViewLockRequestDocument view = ViewLockRequestDocument.Factory.newInstance();
        view.addNewViewLockRequest().setItemID(TestData.PLAN);
        view.getViewLockRequest().addNewUser().setId("test_user");
        assertEquals(granted.getLockId(), client.getLock(view).getViewLockResponse().getLockInformation().getLockId());
        ViewLocksRequestDocument all = ViewLocksRequestDocument.Factory.newInstance();
        all.addNewViewLocksRequest().addNewUser().setId("test_user");
        assertEquals(1, client.getAllLocks(all).getViewLocksResponse().sizeOfLockInformationArray());

        VerifyLocksRequestDocument verify = VerifyLocksRequestDocument.Factory.newInstance();
        verify.addNewVerifyLocksRequest().addNewLockInformation().set(granted);
        LockInformationType stale = verify.getVerifyLocksRequest().addNewLockInformation();
        stale.set(granted);
        stale.setLockId("stale");
        VerifyLocksResponseType validity = client.verifyLocks(verify).getVerifyLocksResponse();
        assertTrue(validity.getLockValidityArray(0).getValid());
        assertEquals(TestData.PLAN, validity.getLockValidityArray(0).getItemID());
        assertFalse(validity.getLockValidityArray(1).getValid());

        ReleaseLockRequestDocument release = ReleaseLockRequestDocument.Factory.newInstance();
        release.addNewReleaseLockRequest().setLockInformation(granted);
        assertFalse(client.releaseLock(release).getReleaseLockResponse().isSetFailure());
        assertTrue(client.releaseLock(release).getReleaseLockResponse().isSetFailure());
        assertTrue(client.getLock(view).getViewLockResponse().isSetNone());
        assertTrue(client.getAllLocks(all).getViewLocksResponse().isSetNone());
    }

    @Test
    public void commitStoresWithNewVersionDateAndReturnsTheStoredDocuments() throws Exception {
        Calendar before = Calendar.getInstance();
        GetItemsResponseType items = client.getItems(items("test_user", TestData.PLAN)).getGetItemsResponse();
        CommitChangesRequestDocument commit = CommitChangesRequestDocument.Factory.newInstance();
        CommitChangesRequestType request = commit.addNewCommitChangesRequest();
        request.setContextId("ROOT_CONTEXT");
        request.addNewUser().setId("test_user");
        request.addDeletion(TestData.STUDY);
        org.priledor.xml.report.definition.ReportType added = request.addNewAdditions().addNewReport();
        added.setId("urn:dmp:definition:second");
        ReportType updated = request.addNewUpdates().addNewReport2();
        updated.set(items.getReport2Array(0));
        updated.setVersion("2");

        CommitChangesResponseType response = client.commitChanges(commit).getCommitChangesResponse();

        assertFalse(response.isSetFailure());
        assertEquals("urn:dmp:definition:second", response.getReportArray(0).getId());
        assertEquals("2", response.getReport2Array(0).getVersion());
        assertFalse(response.getReport2Array(0).getVersionDate().before(before));
        File data = server.getDataFolder();
        assertTrue(new File(data, "definitions/second").isFile());
        assertTrue(new String(Files.readAllBytes(new File(data, "plans/first").toPath()), StandardCharsets.UTF_8)
                .contains("version=\"2\""));
        assertFalse(new File(data, "studies/study1").exists());
    }

    @Test
    public void unknownUserOrNoServerGivesConfigurationException() {
        String url = server.getUrl();
        assertConfigurationException(url, "nobody");
        server.stop();
        assertConfigurationException(url, "test_user");
    }

    @Test
    public void foreignLockAnswersAlreadyLockedAndFailsCommit() {
        client.requestLock(lock("alice", TestData.PLAN));

        LockResponseType lock = client.requestLock(lock("test_user", TestData.PLAN)).getLockResponse();
        assertEquals("alice", lock.getAlreadyLocked().getUser().getId());

        CommitChangesRequestDocument commit = CommitChangesRequestDocument.Factory.newInstance();
        commit.addNewCommitChangesRequest().setContextId("ROOT_CONTEXT");
        commit.getCommitChangesRequest().addNewUser().setId("test_user");
        commit.getCommitChangesRequest().addDeletion(TestData.PLAN);
        assertTrue(client.commitChanges(commit).getCommitChangesResponse().isSetFailure());
        assertTrue(new File(server.getDataFolder(), "plans/first").exists());
    }

    @Test
    public void missingItemOrUnknownUserFails() {
        assertTrue(client.getItems(items("test_user", TestData.PLAN, "urn:dmp:plan:missing"))
                .getGetItemsResponse().isSetFailure());
        assertTrue(client.getItems(items("nobody", TestData.PLAN)).getGetItemsResponse().isSetFailure());
        assertTrue(client.requestLock(lock("test_user", "urn:dmp:plan:missing")).getLockResponse().isSetFailure());
    }

    private static GetItemsRequestDocument items(String user, String... ids) {
        GetItemsRequestDocument document = GetItemsRequestDocument.Factory.newInstance();
        GetItemsRequestType request = document.addNewGetItemsRequest();
        request.addNewUser().setId(user);
        for (String id : ids) {
            request.addNewIdentifier().setStringValue(id);
        }
        return document;
    }

    private static LockRequestDocument lock(String user, String id) {
        LockRequestDocument document = LockRequestDocument.Factory.newInstance();
        document.addNewLockRequest().setItemID(id);
        document.getLockRequest().addNewUser().setId(user);
        return document;
    }

    private static void assertConfigurationException(String url, String user) {
        try {
            new DmpWebServiceClientImpl(new ServiceConfiguration(url, user));
            fail("no ConfigurationException for " + user);
        } catch (ConfigurationException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(url) && e.getMessage().contains(user));
        }
    }
}
