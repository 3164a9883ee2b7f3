/*
 * Tests wire a DmpBeanFactoryImpl and a DmpBeanDeserializer around one shared bean cache and an
 * anonymous Workspace that reads the definition document into the cache on first request and
 * records every change event it is told of. The definition test flattens all topic definitions
 * with collect and compares each with a row of an expected table. The plan test reads, edits,
 * serializes and rereads a plan. The last test replays a creation event into a DmpChangeManager
 * and asks a DmpContextManager for contexts. JUnit builds a new instance per test, so the cache,
 * factory and events start empty each time.
 */
package org.priledor.dmp.beans.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlObject;
import org.junit.Before;
import org.junit.Test;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.PrileDorKey;
import org.priledor.beans.notification.ChangeEvent;
import org.priledor.beans.notification.IdentifiableChangeEvent;
import org.priledor.beans.notification.impl.IdentifiableChangeEventImpl;
import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.StringBeanList;
import org.priledor.dmp.beans.TextBean;
import org.priledor.dmp.beans.TextBeanList;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.TopicList;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;
import org.priledor.dmp.beans.definitions.FieldDefinitionBean;
import org.priledor.dmp.beans.definitions.HeadingDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionList;
import org.priledor.dmp.beans.factory.deserializer.DmpBeanDeserializer;
import org.priledor.dmp.beans.factory.deserializer.DmpBeanPopulatorImpl;
import org.priledor.dmp.beans.factory.deserializer.DmpDeserializerImplConstructorImpl;
import org.priledor.dmp.beans.factory.serializer.DmpXmlPopulatorImpl;
import org.priledor.dmp.beans.field.value.BooleanValueBean;
import org.priledor.dmp.beans.field.value.DateValueBean;
import org.priledor.dmp.beans.field.value.IntegerValueBean;
import org.priledor.dmp.beans.field.value.LongStringValueBean;
import org.priledor.dmp.beans.field.value.StringValueBean;
import org.priledor.dmp.beans.impl.DataManagementPlanBeanImpl;
import org.priledor.store.Workspace;
import org.priledor.store.cache.BeanCache;
import org.priledor.store.cache.impl.SoftLockingBeanCache;
import org.priledor.store.exceptions.ObjectNotFoundException;
import org.priledor.xml.report.ReportDocument;

/**
 * Definitions and plans read through the deserializer as the file repositories wire it (with the
 * content-service lists), and change routing to containers.
 */
public class DmpFactoryTest {

	/**
	 * The only id the workspace can load when it is not already cached; each topic definition id
	 * checked below is this id, a colon, and the row's suffix, e.g.
	 * "urn:dmp:definition:d1:data:string".
	 */
	private static final String DEFINITION = "urn:dmp:definition:d1";

	/**
	 * Shared by the workspace, the populator and the assertions, so a bean read by the
	 * deserializer can be fetched by id and compared for identity.
	 */
	private final BeanCache cache = new SoftLockingBeanCache();
	private final DmpBeanFactoryImpl factory = new DmpBeanFactoryImpl();
	private final DmpBeanDeserializer deserializer = new DmpBeanDeserializer();
	/**
	 * Holds every event in arrival order; tests check its size to tell whether reading or editing
	 * reported anything.
	 */
	private final List<IdentifiableChangeEvent> events = new ArrayList<IdentifiableChangeEvent>();

	/** Serves the definition document and the cached beans, and records the changes it hears of. */
	private final Workspace workspace = new Workspace() {
		// On a cache miss only DEFINITION is loaded, by deserializing definition.xml and adding
		// the result, so the first call pays for parsing and later calls get the same instance;
		// any other uncached id throws ObjectNotFoundException. The cast throws ClassCastException
		// if the cached bean is of another type.
		public <B extends IdentifiableBean> B getBean(Class<B> beanClass, String beanId) throws ObjectNotFoundException {
			if (!cache.contains(beanId)) {
				if (!beanId.equals(DEFINITION)) {
					throw new ObjectNotFoundException(beanId);
				}
				cache.add(deserializer.deserialize(DataManagementPlanDefinitionBean.class, parse("definition.xml")));
			}
			return beanClass.cast(cache.get(beanId));
		}

		// Events are only recorded here; they reach a change manager only when a test replays
		// them.
		public void notifyChangeEvent(IdentifiableChangeEvent change) {
			events.add(change);
		}

		// No test saves through this workspace.
		public String save(String contextId) {
			throw new UnsupportedOperationException();
		}
	};

	@Before
	public void wire() {
		// The factory gets its implementation constructor and the workspace before the
		// deserializer is set up; the same factory is passed for both constructor arguments.
		factory.setImplementationConstructor(new DmpFactoryImplConstructorImpl(factory, factory));
		factory.setWorkspace(workspace);
		deserializer.setImplementationConstructor(new DmpDeserializerImplConstructorImpl(factory, deserializer));
		// The populator is handed the cache, which is where the definition beans asserted below
		// are found.
		deserializer.setPopulator(new DmpBeanPopulatorImpl(factory, deserializer, cache));
	}

	@Test
	public void definitionDocumentBecomesDefinitionBean() throws Exception {
		// The first request triggers the deserialization in the anonymous workspace.
		DataManagementPlanDefinitionBean definition = workspace.getBean(DataManagementPlanDefinitionBean.class, DEFINITION);
		assertEquals("Plan", definition.getName().getBean("en").getValue());
		// A LinkedHashMap keeps collect's depth-first order, which must match the table's row
		// order: heading "data" comes right before its children "data:string" to "data:refs".
		Map<String, TopicDefinitionBean> topics = new LinkedHashMap<String, TopicDefinitionBean>();
		collect(definition.getTopics(), topics);

		// id after the definition's, representation (none for a heading), minOccurs, maxOccurs,
		// recommended, content service
		Object[][] expected = { { "data", null, 1, 1, true, null },
				{ "data:string", StringValueBean.class, 0, Integer.MAX_VALUE, false, null },
				{ "data:long", LongStringValueBean.class, 1, 3, false, null },
				{ "data:text", TextBean.class, 1, 1, false, null },
				{ "data:people", StringBeanList.class, 1, 1, false, "people" },
				{ "data:refs", TextBeanList.class, 1, 1, false, "refs" },
				{ "date", DateValueBean.class, 1, 1, false, null },
				{ "boolean", BooleanValueBean.class, 1, 1, false, null },
				{ "integer", IntegerValueBean.class, 2, 1, false, null },
				{ "none", StringValueBean.class, 1, 1, false, null } };
		// Checked first so the indexed loop cannot run past the table.
		assertEquals(expected.length, topics.size());
		int i = 0;
		for (TopicDefinitionBean topic : topics.values()) {
			Object[] row = expected[i++];
			assertEquals(DEFINITION + ":" + row[0], topic.getPrimaryIdentifier());
			// A null representation in the table marks a heading; only fields are cast to
			// FieldDefinitionBean.
			assertEquals(row[1] == null, topic.isHeadingDefinition());
			if (row[1] != null) {
				assertEquals(row[1], ((FieldDefinitionBean<?>) topic).getRepresentation());
			}
			assertEquals(row[2], topic.getMinOccurs());
			assertEquals(row[3], topic.getMaxOccurs());
			assertEquals(row[4], topic.isRecommended());
			// Compares the service id, or null when the definition names no content service.
			assertEquals(row[5], topic.getExternalContentService() == null ? null : topic.getExternalContentService().getId());
			// Each topic definition must be the very instance held in the cache under its id.
			assertSame(topic, cache.get(topic.getPrimaryIdentifier()));
		}

		HeadingDefinitionBean data = (HeadingDefinitionBean) topics.get(DEFINITION + ":data");
		assertEquals("Daten", data.getName().getBean("de").getValue());
		// The expected value keeps the entity text "&amp;" as it is, so names are compared in
		// their escaped form.
		assertEquals("Merkki &amp; kirjain", data.getName().getBean("fi").getValue());
		// The documentation has two English variants: this one is chosen by a context map with
		// TYPE set to "help", the next by language alone.
		assertEquals("Tom &amp; Jerry <b>bold</b> 1 &lt; 2", data.getDocumentation().getBean("en", Collections.<Enum<?>, Object> singletonMap(PrileDorKey.TYPE, "help")).getXhtml());
		assertEquals("Plain", data.getDocumentation().getBean("en").getXhtml());
	}

	@Test
	public void sourceOfNeitherReportTypeIsRefused() throws Exception {
		try {
			// A Report root in a namespace that is neither report type must be refused.
			deserializer.deserialize(DataManagementPlanBean.class, XmlObject.Factory.parse("<Report xmlns='urn:other'/>"));
			// fail throws an AssertionError, which is not a RuntimeException, so it is not
			// swallowed by the catch.
			fail();
		} catch (RuntimeException e) {
			assertEquals("Implementation cannot be constructed.", e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void contentServiceListsAreReadBackAsWritten() throws Exception {
		// Plan read straight through the deserializer; the definition it refers to comes through
		// the workspace.
		DataManagementPlanBean plan = deserializer.deserialize(DataManagementPlanBean.class, parse("plan.xml"));
		List<String> read = listValues(plan.getTopics(), new ArrayList<String>());
		// String list values come back as plain text, while text list values keep their markup
		// with the entity still escaped.
		assertEquals(List.of("Ann & Bob", "Cy", "<p>one &amp; <i>two</i></p>", "three"), read);
		// Reading a plan reports no change.
		assertTrue(events.isEmpty());

		((FieldBean<StringBeanList>) cache.get("urn:dmp:plan:p1:people")).getValue().add("Di");
		// Adding one value to the string list inside a field reports exactly one UPDATE,
		// identified by the field's id rather than the list's.
		assertEquals(1, events.size());
		assertEquals(ChangeEvent.Type.UPDATE, events.get(0).getType());
		assertEquals("urn:dmp:plan:p1:people", events.get(0).getBean().getPrimaryIdentifier());

		ReportDocument written = ReportDocument.Factory.newInstance();
		// The edited plan, now holding the added value, is written into a fresh report document.
		new DmpXmlPopulatorImpl().populate(written, plan);
		// Serializing to text and parsing again makes the round trip go through the XML form
		// rather than the in-memory objects.
		DataManagementPlanBean again = deserializer.deserialize(DataManagementPlanBean.class, ReportDocument.Factory.parse(written.xmlText()));
		assertEquals(listValues(plan.getTopics(), new ArrayList<String>()), listValues(again.getTopics(), new ArrayList<String>()));
	}

	@Test
	public void nestedChangesCountForTheirContainer() {
		// The change manager is given the same cache that holds the plan.
		DmpChangeManager changeManager = new DmpChangeManager(cache);
		// Built directly rather than read, so no deserializer or initializer is involved.
		DataManagementPlanBean plan = new DataManagementPlanBeanImpl("urn:dmp:plan:p1", factory, factory);
		cache.add(plan);
		// The plan's topic list builds the heading through the factory and reports it as created
		// through the workspace, so it lands in events.
		HeadingBean heading = plan.getTopics().addNewHeading(DEFINITION + ":data");
		assertEquals(1, events.size());
		assertEquals(ChangeEvent.Type.CREATE, events.get(0).getType());
		assertSame(heading, events.get(0).getBean());
		// The recorded event is replayed by hand, then a creation of a second plan that is never
		// cached.
		changeManager.notifyChangeEvent(events.get(0));
		changeManager.notifyChangeEvent(new IdentifiableChangeEventImpl(ChangeEvent.Type.CREATE, new DataManagementPlanBeanImpl("urn:dmp:plan:p2", factory, factory)));
		// The heading's creation counts as an update of its container p1, while the created plan
		// itself counts as an addition.
		assertEquals(Collections.singleton("urn:dmp:plan:p1"), changeManager.getUnsavedChanges().getUpdates());
		assertEquals(Collections.singleton("urn:dmp:plan:p2"), changeManager.getUnsavedChanges().getAdditions());

		DmpContextManager contextManager = new DmpContextManager();
		assertTrue(contextManager.canSave("urn:dmp:plan:p1"));
		// The heading cannot be saved on its own; its only context is the plan holding it.
		assertFalse(contextManager.canSave(heading.getPrimaryIdentifier()));
		assertEquals(Collections.singleton("urn:dmp:plan:p1"), contextManager.getContexts(heading.getPrimaryIdentifier()));
	}

	/**
	 * Depth-first and pre-order: each definition is put before the definitions under it. A
	 * repeated id keeps its first position in the map but its latest value.
	 */
	private static void collect(TopicDefinitionList list, Map<String, TopicDefinitionBean> topics) {
		for (TopicDefinitionBean topic : list) {
			topics.put(topic.getPrimaryIdentifier(), topic);
			if (topic.isHeadingDefinition()) {
				collect(((HeadingDefinitionBean) topic).getTopicDefinitionList(), topics);
			}
		}
	}

	/**
	 * Walks headings recursively; only fields whose value is a StringBeanList or TextBeanList add
	 * values, and any other field is skipped. Every non-heading topic is cast to FieldBean. Values
	 * are appended to the given list, which is returned so calls can be nested in assertions.
	 */
	private static List<String> listValues(TopicList list, List<String> values) {
		for (TopicBean topic : list) {
			if (topic.isHeading()) {
				listValues(((HeadingBean) topic).getTopicList(), values);
			} else if (((FieldBean<?>) topic).getValue() instanceof StringBeanList) {
				((StringBeanList) ((FieldBean<?>) topic).getValue()).forEach(value -> values.add(value.getValue()));
			} else if (((FieldBean<?>) topic).getValue() instanceof TextBeanList) {
				((TextBeanList) ((FieldBean<?>) topic).getValue()).forEach(value -> values.add(value.getValue()));
			}
		}
		return values;
	}

	private static XmlObject parse(String resource) {
		try {
			// Resources are looked up from the classpath root.
			return XmlObject.Factory.parse(DmpFactoryTest.class.getResource("/" + resource));
		} catch (Exception e) {
			// Any failure becomes unchecked so the helper can be used inside the anonymous
			// workspace's getBean.
			throw new IllegalStateException(e);
		}
	}
}
