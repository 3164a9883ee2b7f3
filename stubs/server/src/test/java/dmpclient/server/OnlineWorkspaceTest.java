package dmpclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.crypto.Digest;
import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.field.value.StringValueBean;
import org.priledor.dmp.store.DmpClientWorkspace;
import org.priledor.dmp.store.impl.FileClientWorkspaceProvider;
import org.priledor.dmp.store.repository.client.DmpClientWorkspaceRepository;
import org.priledor.dmp.store.repository.client.ws.ServiceConfiguration;
import org.priledor.dmp.store.repository.client.ws.impl.DmpWebServiceClientImpl;
import org.priledor.store.access.impl.FullAccess;
import org.priledor.store.access.impl.ReadOnlyAccess;
import org.priledor.store.access.impl.XmlLockInformation;
import org.priledor.store.catalog.ClientWorkspaceNode;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.exceptions.ExistingLockException;
import org.priledor.store.exceptions.InsufficientRightsException;
import org.priledor.store.managers.LocalLockManager;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockRequestDocument;

/** The file workspace against the stand-in server, as a caller runs it. */
public class OnlineWorkspaceTest {

    private static final String ADDED = "urn:dmp:plan:added";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private DmpServer server;
    private String url;
    private String clientFolder;

    @Before
    public void startServer() throws Exception {
        data = TestData.fill(folder.newFolder("data"));
        server = new DmpServer(data, 0, Arrays.asList("test_user", "alice"));
        server.start();
        url = server.getUrl();
        clientFolder = folder.newFolder("client").getPath();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void catalogComesFromServerWithLocalAdditionsAndMarks() throws Exception {
        FileClientWorkspaceProvider provider = provider("test_user");
        DmpClientWorkspaceRepository repository = provider.getRepository();
        assertTrue(repository.exists(TestData.PLAN));
        assertFalse(repository.exists("urn:dmp:plan:none"));
        repository.getLockManager().requestLock(TestData.PLAN);
        add(repository, ADDED);

        List<? extends ClientWorkspaceNode> plans = provider.getCatalog().getLevels().get(0).getNodes();
        assertEquals(TestData.PLAN, plans.get(0).getId());
        assertEquals(TestData.PLAN, plans.get(0).getLockInformation().getPrimaryIdentifier());
        assertNull(plans.get(0).getLocalChange());
        assertEquals(ADDED, plans.get(1).getId());
        assertEquals(ChangeEvent.Type.CREATE, plans.get(1).getLocalChange());
        assertTrue(read("md/catalog").contains(TestData.STUDY));
        assertFalse(read("md/catalog").contains(ADDED));
    }

    @Test
    public void savedEditStaysUncommittedAcrossProvidersUntilCommitted() throws Exception {
        FileClientWorkspaceProvider provider = provider("test_user");
        DmpClientWorkspace workspace = (DmpClientWorkspace) provider.getDefaultWorkspace();
        DataManagementPlanBean plan = workspace.getBean(DataManagementPlanBean.class, TestData.PLAN);
        assertTrue(file("workspace/plans/first").exists());
        assertTrue(file("workspace/definitions/basic").exists());
        title(plan).setValue("Edited");
        try {
            workspace.save(workspace.getContextId());
            fail("saved without a lock");
        } catch (InsufficientRightsException expected) {
            // read only without a lock
        }
        LocalLockManager locks = provider.getRepository().getLockManager();
        locks.requestLock(TestData.PLAN);
        workspace.save(workspace.getContextId());
        locks.releaseLock(TestData.PLAN);
        assertTrue(read("md/uncommitted").contains(TestData.PLAN));

        FileClientWorkspaceProvider next = provider("test_user");
        DmpClientWorkspace nextWorkspace = (DmpClientWorkspace) next.getDefaultWorkspace();
        assertEquals(Collections.singleton(TestData.PLAN), next.getRepository().getUncommitedChanges().getUpdates());
        DataManagementPlanBean saved = nextWorkspace.getBean(DataManagementPlanBean.class, TestData.PLAN);
        assertTrue(next.getRepository().getAccessManager().getRights(saved) instanceof FullAccess);
        nextWorkspace.commitAllChanges();

        assertTrue(new String(Files.readAllBytes(new File(data, "plans/first").toPath())).contains("Edited"));
        assertTrue(next.getRepository().getUncommitedChanges().getUpdates().isEmpty());
        DataManagementPlanBean committed = nextWorkspace.getBean(DataManagementPlanBean.class, TestData.PLAN);
        assertTrue(committed.getVersionDate().after(saved.getVersionDate()));
        assertEquals("Edited", title(committed).getValue());
        assertTrue(next.getRepository().getAccessManager().getRights(committed) instanceof ReadOnlyAccess);
    }

    @Test
    public void commitSendsOneChangeAndRevertRestoresServerCopyAndDropsAddition() throws Exception {
        FileClientWorkspaceProvider provider = provider("test_user");
        DmpClientWorkspaceRepository repository = provider.getRepository();
        DmpClientWorkspace workspace = (DmpClientWorkspace) provider.getDefaultWorkspace();
        repository.getLockManager().requestLock(TestData.PLAN);
        title(workspace.getBean(DataManagementPlanBean.class, TestData.PLAN)).setValue("Edited");
        workspace.save(workspace.getContextId());
        add(repository, ADDED);
        add(repository, "urn:dmp:plan:sent");

        workspace.commitChanges("urn:dmp:plan:sent");
        assertTrue(new File(data, "plans/sent").exists());
        workspace.revertChanges(TestData.PLAN);
        workspace.revertChanges(ADDED);

        assertFalse(read("workspace/plans/first").contains("Edited"));
        assertNull(title(workspace.getBean(DataManagementPlanBean.class, TestData.PLAN)).getValue());
        assertFalse(file("workspace/plans/added").exists());
        assertTrue(repository.getUncommitedChanges().getAdditions().isEmpty());
        assertTrue(repository.getUncommitedChanges().getUpdates().isEmpty());
    }

    @Test
    public void deletionAfterSavedUpdateIsCommittedAsDeletion() throws Exception {
        DmpClientWorkspaceRepository repository = provider("test_user").getRepository();
        Set<XmlObject> plan = Collections.singleton(repository.get(TestData.PLAN));
        Set<XmlObject> none = Collections.emptySet();
        repository.save(repository.getBaseContext(), none, plan, none);
        repository.save(repository.getBaseContext(), none, none, plan);
        repository.commitAllChanges();
        assertFalse(new File(data, "plans/first").exists());
        assertTrue(repository.getUncommitedChanges().getUpdates().isEmpty());
    }

    @Test
    public void remotelyDeletedLocalUpdateStaysAnAdditionAfterRestart() throws Exception {
        FileClientWorkspaceProvider provider = provider("test_user");
        provider.getCatalog();
        DmpClientWorkspaceRepository repository = provider.getRepository();
        Set<XmlObject> none = Collections.emptySet();
        repository.save(repository.getBaseContext(), none, Collections.singleton(repository.get(TestData.PLAN)), none);
        assertTrue(new File(data, "plans/first").delete());
        provider("test_user").getCatalog();
        ChangeSet<String> changes = provider("test_user").getRepository().getUncommitedChanges();
        assertEquals(Collections.singleton(TestData.PLAN), changes.getAdditions());
        assertTrue(changes.getUpdates().isEmpty());
    }

    @Test
    public void locksAreTakenShownReleasedAndVerifiedOnStart() throws Exception {
        LocalLockManager locks = provider("test_user").getRepository().getLockManager();
        LocalLockManager alice = provider("alice").getRepository().getLockManager();
        locks.requestLock(TestData.PLAN);
        try {
            alice.requestLock(TestData.PLAN);
            fail("locked twice");
        } catch (ExistingLockException expected) {
            assertEquals("test_user", expected.getLockInformation().getUserId());
        }
        assertEquals("test_user", alice.getLockInformation(TestData.PLAN).getUserId());
        XmlLockInformation definitionLock = (XmlLockInformation) locks.requestLock(TestData.DEFINITION);
        assertEquals(2, locks.getLocks().length);
        assertEquals(2, alice.getRepositoryLocks().length);

        // released past this workspace, so it is no longer valid when the next provider starts
        ReleaseLockRequestDocument release = ReleaseLockRequestDocument.Factory.newInstance();
        release.addNewReleaseLockRequest().setLockInformation(definitionLock.getLockXml());
        new DmpWebServiceClientImpl(new ServiceConfiguration(url, "test_user")).releaseLock(release);
        // read unverified while offline first; going online verifies them
        DmpClientWorkspaceRepository started = provider("test_user").getRepository();
        started.setOffline(true);
        assertEquals(2, started.getLockManager().getLocks().length);
        started.setOffline(false);
        LocalLockManager restarted = started.getLockManager();
        assertEquals(1, restarted.getLocks().length);
        assertEquals(TestData.PLAN, restarted.getLocks()[0].getPrimaryIdentifier());

        restarted.releaseLock(TestData.PLAN);
        assertEquals(0, alice.getRepositoryLocks().length);
    }

    @Test
    public void offlineUsesCachedCatalogAndStoredLocksAndRefusesServerWork() throws Exception {
        FileClientWorkspaceProvider online = provider("test_user");
        online.getRepository().getLockManager().requestLock(TestData.PLAN);
        online.getCatalog();
        FileClientWorkspaceProvider provider = provider("test_user");
        final DmpClientWorkspace workspace = (DmpClientWorkspace) provider.getDefaultWorkspace();
        server.stop();
        provider.getRepository().setOffline(true);

        assertEquals(TestData.PLAN, provider.getCatalog().getLevels().get(0).getNodes().get(0).getId());
        assertEquals(TestData.PLAN, provider.getRepository().getLockManager().getLocks()[0].getPrimaryIdentifier());
        workspace.getBean(DataManagementPlanBean.class, TestData.PLAN);
        refusedOffline(() -> workspace.getBean(DataManagementPlanBean.class, "urn:dmp:plan:none"));
        refusedOffline(() -> workspace.commitAllChanges());
        refusedOffline(() -> workspace.revertAllChanges());
    }

    @Test
    public void workspaceFolderOfAnotherUserIsRefused() throws Exception {
        provider("test_user");
        Files.write(file("md/user").toPath(),
                read("md/user").replace("test_user", "bob").getBytes(StandardCharsets.UTF_8));
        try {
            provider("test_user");
            fail("opened another user's workspace");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("(bob)"));
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void refusedOffline(Call call) throws Exception {
        try {
            call.run();
            fail("done offline");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("offline"));
        }
    }

    private FileClientWorkspaceProvider provider(String user) throws Exception {
        return new FileClientWorkspaceProvider(new DmpWebServiceClientImpl(new ServiceConfiguration(url, user)),
                clientFolder);
    }

    /** A file in test_user's workspace folder. */
    private File file(String path) {
        return new File(new File(clientFolder, Digest.md5(url + "test_user")), path);
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Saves a new plan in the workspace folder: a local addition. */
    private static void add(DmpClientWorkspaceRepository repository, String id) throws Exception {
        XmlObject plan = XmlObject.Factory.parse("<Report xmlns='urn:dmpclient:xml:report' id='" + id + "'>"
                + "<Definition id='" + TestData.DEFINITION + "'/></Report>");
        repository.save(repository.getBaseContext(), Collections.singleton(plan), Collections.<XmlObject>emptySet(),
                Collections.<XmlObject>emptySet());
    }

    @SuppressWarnings("unchecked")
    private static StringValueBean title(DataManagementPlanBean plan) {
        return ((FieldBean<StringValueBean>) plan.getTopics().toArray()[0]).getValue();
    }
}
