/*
 * Before each test the resource files are copied into a temporary folder under
 * offline_local/workspace and a FileClientWorkspaceProvider is opened on the folder root. Tests
 * act through the provider's catalog, its default workspace, and its repository's change and
 * access managers. The show helpers render a catalog or a topic tree as a string compared against
 * expected literals, and assertRefused checks the message of each expected exception. Reopening
 * uses a second provider on the same folder, so values come from the files rather than from beans
 * already in memory.
 */
package org.priledor.dmp.store.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.beans.notification.impl.IdentifiableChangeEventImpl;
import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.StringBeanList;
import org.priledor.dmp.beans.TextBean;
import org.priledor.dmp.beans.TextBeanList;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.TopicList;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;
import org.priledor.dmp.beans.field.value.BooleanValueBean;
import org.priledor.dmp.beans.field.value.DateValueBean;
import org.priledor.dmp.beans.field.value.IntegerValueBean;
import org.priledor.dmp.beans.field.value.LongStringValueBean;
import org.priledor.dmp.beans.field.value.StringValueBean;
import org.priledor.dmp.store.DmpClientWorkspace;
import org.priledor.dmp.store.clientrepository.file.DmpOfflineRepositoryManager;
import org.priledor.dmp.store.clientrepository.file.LocalFileClientWorkspaceRepository;
import org.priledor.dmp.store.repository.client.DmpClientWorkspaceRepository;
import org.priledor.store.access.AccessRights;
import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.catalog.ClientWorkspaceNode;
import org.priledor.store.catalog.impl.ClientWorkspaceXmlLevel;
import org.priledor.store.change.ChangeSet;
import org.priledor.store.managers.ChangeManager;

/**
 * The offline workspace as a caller runs it, through FileClientWorkspaceProvider on a workspace
 * folder copied from the test resources: the catalog, opening a plan, editing and saving it, the
 * change manager's tracking, and the offline rights and refusals.
 */
public class FileClientWorkspaceProviderTest {

	/**
	 * Context id whose save and change queries cover everything in the workspace.
	 */
	private static final String ROOT = "ROOT_CONTEXT";
	private static final String PLAN = "urn:dmp:plan:p1";
	private static final String USED = "urn:dmp:definition:d1";
	private static final String UNUSED = "urn:dmp:definition:d2";
	private static final String STUDY = "urn:ddi:example.org:StudyUnit:su1.1.0.0";
	/**
	 * Expected rendering of p1's topics: each topic is named by the text after the last colon of
	 * its definition id, a heading is its name followed by its topics in brackets, and a field is
	 * name=value; null means the field's value bean returns null.
	 */
	private static final String OPENED = "[h[s=Panel, l=a < b, n=null, t=<p>Text</p>, p=[Ann, Bob], r=[R1]], d=2024-03-01, b=true, i=42, e[x=null]]";

	/**
	 * The plan's English name and documentation joined by one space; the name reads as plain text,
	 * the documentation keeps its markup with the entity escaped.
	 */
	private static final String NAMES = "Panel & co < 2024 Uses <b>A &amp; B</b>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileClientWorkspaceProvider provider;
	private DmpClientWorkspace workspace;

	@Before
	public void copyWorkspace() throws IOException {
		// Each resource is copied into the folder the repository reads for its kind: definitions,
		// plans or studies.
		copy("definition.xml", "definitions/d1");
		copy("unused.xml", "definitions/d2");
		copy("plan.xml", "plans/p1");
		copy("study.xml", "studies/example.orgsu11.0.0");
		provider = new FileClientWorkspaceProvider(folder.getRoot().getPath());
		// Cast to DmpClientWorkspace for save and notifyChangeEvent.
		workspace = (DmpClientWorkspace) provider.getDefaultWorkspace();
	}

	@Test
	public void catalogListsPlansDefinitionsAndStudies() throws IOException {
		// Each level is its context id followed by its nodes, sorted, as id, name and
		// documentation; the documentation markup appears with an XHTML prefix declared on it.
		assertEquals("plans[urn:dmp:plan:p1 Panel & co < 2024 Uses <h:b xmlns:h=\"http://www.w3.org/1999/xhtml\">A &amp; B</h:b>] definitions[urn:dmp:definition:d1 Survey plan For surveys, "
				+ "urn:dmp:definition:d2 Unused] studies[" + STUDY + " Panel study]", show(provider.getCatalog()));

		Files.write(file("studies/other").toPath(), "<Other xmlns='urn:x'/>".getBytes());
		// A file with an unknown root element makes refreshCatalog throw, naming the element with
		// its namespace.
		assertRefused("Invalid content in the repository: {urn:x}Other", () -> provider.refreshCatalog());
	}

	@Test
	public void planOpensWithItsValuesAndTheTopicsItLacks() throws Exception {
		DataManagementPlanBean plan = workspace.getBean(DataManagementPlanBean.class, PLAN);
		assertEquals(OPENED, show(plan.getTopics()));
		assertEquals("Survey plan", plan.getDefinition().getName().getBean("en").getValue());
		// Opening a plan records nothing: "[][]" is two empty sets' strings joined.
		ChangeSet<String> changes = provider.getRepository().getChangeManager().getAllSaveItems(ROOT);
		assertEquals("[][]", changes.getAdditions() + "" + changes.getUpdates());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void editedPlanIsSavedAndReopened() throws Exception {
		DataManagementPlanBean plan = workspace.getBean(DataManagementPlanBean.class, PLAN);
		assertEquals(NAMES, plan.getName().getBean("en").getValue() + " " + plan.getDocumentation().getBean("en").getXhtml());
		TopicBean[] topics = plan.getTopics().toArray();
		// topics[0] is heading h; its children 0 to 5 are s, l, n, t, p and r in the order of
		// OPENED, and topics[1] to topics[3] are d, b and i.
		TopicBean[] heading = ((HeadingBean) topics[0]).getTopicList().toArray();
		((FieldBean<StringValueBean>) heading[0]).getValue().setValue("A & B");
		try {
			// The string "A & B" cannot be saved as markup, so the save throws a RuntimeException
			// caused by an XmlException; the field is then set to a valid value before the real
			// save.
			workspace.save(ROOT);
			// fail throws an AssertionError, which the RuntimeException catch does not take.
			fail("saved a string field that is not markup");
		} catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof XmlException);
		}
		((FieldBean<StringValueBean>) heading[0]).getValue().setValue("Cohort");
		((FieldBean<LongStringValueBean>) heading[1]).getValue().setValue("it's <b> & \"c\"");
		((FieldBean<TextBean>) heading[3]).getValue().setValue("<p>New <b>text</b></p>");
		((FieldBean<StringBeanList>) heading[4]).getValue().add("Cy & Di");
		((FieldBean<TextBeanList>) heading[5]).getValue().add("R2");
		((FieldBean<DateValueBean>) topics[1]).getValue().setValue(new SimpleDateFormat("yyyy-MM-dd").parse("2025-01-02"));
		((FieldBean<BooleanValueBean>) topics[2]).getValue().setValue(false);
		((FieldBean<IntegerValueBean>) topics[3]).getValue().setValue(7);
		workspace.save(ROOT);

		// The saved plan file is read as raw text to check what was written.
		String saved = new String(Files.readAllBytes(file("plans/p1").toPath()));
		// Neither the empty field n nor the empty heading e is written to the file.
		assertFalse(saved.contains(USED + ":h:n") || saved.contains(USED + ":e"));
		assertTrue(saved.contains(">Panel &amp; co &lt; 2024<") && saved.contains(">A &amp; B</"));
		// A second provider on the same folder, so the plan is read from the saved file.
		DataManagementPlanBean reopened = new FileClientWorkspaceProvider(folder.getRoot().getPath()).getDefaultWorkspace()
				.getBean(DataManagementPlanBean.class, PLAN);
		// Both lists end with the added values, and the empty field and heading are still shown
		// from the definition.
		assertEquals("[h[s=Cohort, l=it's <b> & \"c\", n=null, t=<p>New <b>text</b></p>, p=[Ann, Bob, Cy & Di], r=[R1, R2]], "
				+ "d=2025-01-02, b=false, i=7, e[x=null]]", show(reopened.getTopics()));
		assertEquals(NAMES, reopened.getName().getBean("en").getValue() + " " + reopened.getDocumentation().getBean("en").getXhtml());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void changeManagerTracksTheSave() throws Exception {
		// The same change manager serves all the steps below, so each assertion sees the state
		// left by the previous one.
		ChangeManager changes = provider.getRepository().getChangeManager();
		DataManagementPlanBean plan = workspace.getBean(DataManagementPlanBean.class, PLAN);
		// a plan with more topics than its definition fails to open; later edits are still tracked
		Files.write(file("plans/p2").toPath(), ("<Report xmlns='urn:dmpclient:xml:report' id='urn:dmp:plan:p2'><Definition id='"
				+ UNUSED + "'/><Field xsi:type='IntegerFieldType' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' id='urn:dmp:plan:p2:i'"
				+ " topicDefinition='" + USED + ":i'><Integer>1</Integer></Field></Report>").getBytes());
		// The refusal carries no message, so null is expected.
		assertRefused(null, () -> workspace.getBean(DataManagementPlanBean.class, "urn:dmp:plan:p2"));
		FieldBean<IntegerValueBean> number = (FieldBean<IntegerValueBean>) plan.getTopics().toArray()[3];
		number.getValue().setValue(8);
		assertEquals(Collections.singleton(PLAN), changes.getUnsavedChanges().getUpdates());
		// The unsaved view names only the container, while the plan's save items list both the
		// plan and the edited field.
		assertEquals(Set.of(PLAN, number.getPrimaryIdentifier()), changes.getAllSaveItems(PLAN).getUpdates());

		FieldBean<IntegerValueBean> added = plan.getTopics().addNewField(USED + ":i", IntegerValueBean.class);
		// A new field in the plan appears as an addition.
		assertEquals(Collections.singleton(added.getPrimaryIdentifier()), changes.getAllSaveItems(PLAN).getAdditions());
		workspace.notifyChangeEvent(new IdentifiableChangeEventImpl(ChangeEvent.Type.DELETE, added));
		// Deleting the added field before a save cancels its addition and records no deletion, so
		// both sets are empty.
		assertEquals("[][]", changes.getAllSaveItems(PLAN).getAdditions() + "" + changes.getAllSaveItems(PLAN).getDeletions());

		changes.notifyDiscard(PLAN);
		// After a discard the plan has no save items at all: null, not an empty set.
		assertNull(changes.getAllSaveItems(PLAN));
		number.getValue().setValue(9);
		changes.notifyDiscard(ROOT);
		// Discarding ROOT also clears an update made after the plan's own discard.
		assertTrue(changes.getUnsavedChanges().getUpdates().isEmpty());

		number.getValue().setValue(10);
		// Saving the plan's context writes the value and clears the unsaved updates.
		workspace.save(PLAN);
		assertTrue(changes.getUnsavedChanges().getUpdates().isEmpty());
		assertTrue(new String(Files.readAllBytes(file("plans/p1").toPath())).contains(">10<"));

		// a container created and deleted before a save leaves nothing, not the beans added in it
		workspace.notifyChangeEvent(new IdentifiableChangeEventImpl(ChangeEvent.Type.CREATE, plan));
		workspace.notifyChangeEvent(new IdentifiableChangeEventImpl(ChangeEvent.Type.CREATE, added));
		workspace.notifyChangeEvent(new IdentifiableChangeEventImpl(ChangeEvent.Type.DELETE, plan));
		// The container's creation and deletion before a save also take away the addition of the
		// bean created in it.
		assertTrue(changes.getAllSaveItems(ROOT).getAdditions().isEmpty());
	}

	@Test
	public void offlineRightsAndRefusals() throws Exception {
		DmpClientWorkspaceRepository repository = provider.getRepository();
		// Rights are read, create, update and delete in order: the plan allows all four, an unused
		// definition may be read and deleted, the definition p1 uses may only be read.
		assertEquals("true true true true", rights(workspace.getBean(DataManagementPlanBean.class, PLAN)));
		DataManagementPlanDefinitionBean unused = workspace.getBean(DataManagementPlanDefinitionBean.class, UNUSED);
		assertEquals("true false false true", rights(unused));
		DataManagementPlanDefinitionBean used = workspace.getBean(DataManagementPlanDefinitionBean.class, USED);
		assertEquals("true false false false", rights(used));

		// a definition is serialized with its id, so its deletion finds its file
		workspace.notifyChangeEvent(new IdentifiableChangeEventImpl(ChangeEvent.Type.DELETE, unused));
		workspace.save(ROOT);
		// The save after the deletion removes the definition's file, and the refreshed catalog no
		// longer lists it.
		assertFalse(file("definitions/d2").exists());
		assertFalse(show(provider.refreshCatalog()).contains(UNUSED));
		workspace.notifyChangeEvent(new IdentifiableChangeEventImpl(ChangeEvent.Type.DELETE, used));
		// Deleting a definition in use is only refused when the save runs.
		assertRefused("No right to delete " + USED + ".", () -> workspace.save(USED));

		assertTrue(repository.exists(PLAN) && repository.exists(USED) && repository.exists(STUDY));
		// Each following call is refused with its own message: unknown ids, non-container beans,
		// non-maintainable DDI ids, ids of an unknown kind, and commit, revert and locking, which
		// offline mode does not allow.
		assertRefused("Object not found (urn:dmp:plan:none).", () -> workspace.getBean(DataManagementPlanBean.class, "urn:dmp:plan:none"));
		assertRefused("Can only get DMP container objects.", () -> workspace.getBean(FieldBean.class, PLAN + ":x"));
		assertRefused("Can only get DDI maintainable objects.", () -> repository.get(STUDY + ":StudyUnit:su2.1.0"));
		assertRefused("Cannot get path for id (urn:other:x)", () -> repository.get("urn:other:x"));
		assertRefused("Commit is not allowed in offline mode.", () -> workspace.commitChanges(PLAN));
		assertRefused("Commit is not allowed in offline mode.", () -> workspace.commitAllChanges());
		assertRefused("Revert is not allowed in offline mode.", () -> workspace.revertChanges(PLAN));
		assertRefused("Revert is not allowed in offline mode.", () -> workspace.revertAllChanges());
		assertRefused("Locking is not applicable in offline mode.", () -> workspace.getLockManager().requestLock(PLAN));
		assertRefused("Locking is not applicable in offline mode.", () -> workspace.getLockManager().releaseLock(PLAN));
		assertRefused("Lock information is not applicable in offline mode.", () -> workspace.getLockManager().getLockInformation(PLAN));
		// The repository's offline manager can be set only once.
		assertRefused("Manager cannot be reset.", () -> ((LocalFileClientWorkspaceRepository) repository)
				.setDmpOfflineRepositoryManager(new DmpOfflineRepositoryManager()));
	}

	/**
	 * A Runnable that may throw checked exceptions, so lambdas can call methods such as save and
	 * getBean.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * fail throws an AssertionError, which is not an Exception and so escapes the catch; a null
	 * message matches an exception thrown without one.
	 */
	private static void assertRefused(String message, Call call) {
		try {
			call.run();
			fail("Not refused: " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	private String rights(IdentifiableBean bean) {
		// Rights come from the repository's access manager for the given bean.
		AccessRights rights = provider.getRepository().getAccessManager().getRights(bean);
		return rights.canRead() + " " + rights.canCreate() + " " + rights.canUpdate() + " " + rights.canDelete();
	}

	/** Each level's context id with its nodes' ids, names and documentation, the nodes sorted. */
	private static String show(ClientWorkspaceCatalog catalog) {
		List<String> levels = new ArrayList<String>();
		for (ClientWorkspaceCatalog level : catalog.getLevels()) {
			List<String> nodes = new ArrayList<String>();
			for (ClientWorkspaceNode node : level.getNodes()) {
				// Only the first documentation text is shown, and nothing when there is none;
				// names also use their first text.
				String documentation = node.getDocumentation().getTexts().length == 0 ? "" : " " + node.getDocumentation().getTexts()[0].getValue();
				nodes.add(node.getId() + " " + node.getName().getTexts()[0].getValue() + documentation);
			}
			// Sorting makes the result independent of the order in which the catalog lists nodes.
			Collections.sort(nodes);
			levels.add(((ClientWorkspaceXmlLevel) level).getContextId() + nodes);
		}
		return String.join(" ", levels);
	}

	/** The topics in order, each named after its definition, fields with their values. */
	private static String show(TopicList topics) throws ReflectiveOperationException {
		List<String> shown = new ArrayList<String>();
		for (TopicBean topic : topics) {
			// The greedy pattern removes everything up to the last colon, e.g. "a:b:c" becomes
			// "c".
			String name = topic.getDefinition().getPrimaryIdentifier().replaceAll(".*:", "");
			shown.add(topic.isHeading() ? name + show(((HeadingBean) topic).getTopicList())
					: name + "=" + value(((FieldBean<?>) topic).getValue()));
		}
		return shown.toString();
	}

	/**
	 * Iterable values are shown as a list of their elements, each rendered by the same method.
	 * Other values are read by calling their public getValue reflectively, since the value beans'
	 * getters return different types. Dates are shown as yyyy-MM-dd.
	 */
	private static Object value(FieldValueBean value) throws ReflectiveOperationException {
		if (value instanceof Iterable) {
			List<Object> values = new ArrayList<Object>();
			for (Object element : (Iterable<?>) value) {
				values.add(value((FieldValueBean) element));
			}
			return values;
		}
		Object shown = value.getClass().getMethod("getValue").invoke(value);
		return shown instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(shown) : shown;
	}

	private File file(String path) {
		// Every path is resolved under offline_local/workspace in the temporary folder, where the
		// tests expect the provider to read and write.
		return new File(folder.getRoot(), "offline_local/workspace/" + path);
	}

	private void copy(String resource, String path) throws IOException {
		// Parent folders are created first; Files.copy refuses a target that already exists.
		file(path).getParentFile().mkdirs();
		Files.copy(getClass().getResourceAsStream("/" + resource), file(path).toPath());
	}
}
