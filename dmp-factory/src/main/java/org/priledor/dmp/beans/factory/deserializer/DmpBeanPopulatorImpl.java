/*
 * Fills plan beans and plan-definition beans from XmlBeans report documents. populate picks one of
 * two trees by the bean's class and by the XML type the source casts to. Each tree walks its topic
 * list recursively, with headings recursing into their own lists as parent. For each heading or
 * recognised field it builds a bean, adds it to the parent list, fills it and then caches it.
 * Definition fields take their value class from the representation and content-service settings,
 * while plan fields are filled according to their XML field type. Name, documentation and version
 * data come from a chain of helpers that follows the bean class hierarchy.
 */
package org.priledor.dmp.beans.factory.deserializer;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.xmlbeans.XmlObject;
import org.priledor.beans.ContextualStringBean;
import org.priledor.beans.ContextualStructuredStringBean;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.LanguageKeyedValueBean;
import org.priledor.beans.NamableBean;
import org.priledor.beans.PrileDorKey;
import org.priledor.beans.deserialization.Populator;
import org.priledor.beans.impl.MaintainableBeanImpl;
import org.priledor.beans.impl.MutableBeanInitializer;
import org.priledor.beans.impl.VersionableBeanImpl;
import org.priledor.dmp.beans.DmpIDUtils;
import org.priledor.dmp.beans.FieldValueBean;
import org.priledor.dmp.beans.StringBeanList;
import org.priledor.dmp.beans.TextBean;
import org.priledor.dmp.beans.TextBeanList;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.TopicList;
import org.priledor.dmp.beans.definitions.TopicDefinitionBean;
import org.priledor.dmp.beans.definitions.TopicDefinitionList;
import org.priledor.dmp.beans.definitions.impl.DataManagementPlanDefinitionBeanImpl;
import org.priledor.dmp.beans.definitions.impl.FieldDefinitionBeanImpl;
import org.priledor.dmp.beans.definitions.impl.HeadingDefinitionBeanImpl;
import org.priledor.dmp.beans.definitions.impl.TopicDefinitionBeanImpl;
import org.priledor.dmp.beans.definitions.impl.TopicDefinitionListImpl;
import org.priledor.dmp.beans.factory.DmpBeanFactory;
import org.priledor.dmp.beans.factory.util.BeanUtilities;
import org.priledor.dmp.beans.field.value.BooleanValueBean;
import org.priledor.dmp.beans.field.value.DateValueBean;
import org.priledor.dmp.beans.field.value.IntegerValueBean;
import org.priledor.dmp.beans.field.value.LongStringValueBean;
import org.priledor.dmp.beans.field.value.StringValueBean;
import org.priledor.dmp.beans.impl.DataManagementPlanBeanImpl;
import org.priledor.dmp.beans.impl.FieldBeanImpl;
import org.priledor.dmp.beans.impl.HeadingBeanImpl;
import org.priledor.dmp.beans.impl.TopicBeanImpl;
import org.priledor.dmp.beans.impl.TopicListImpl;
import org.priledor.store.cache.BeanCache;
import org.priledor.util.xmlbeans.XmlObjectCaster;
import org.priledor.xml.core.ContextualStringType;
import org.priledor.xml.core.ContextualTextType;
import org.priledor.xml.core.IdentifiedObjectType;
import org.priledor.xml.core.MaintainedObjectType;
import org.priledor.xml.core.NamedObjectType;
import org.priledor.xml.core.VersionedObjectType;
import org.priledor.xml.report.BooleanFieldType;
import org.priledor.xml.report.DateFieldType;
import org.priledor.xml.report.FieldType;
import org.priledor.xml.report.IntegerFieldType;
import org.priledor.xml.report.SimpleStringFieldType;
import org.priledor.xml.report.StringFieldType;
import org.priledor.xml.report.TextFieldType;
import org.priledor.xml.report.TopicType;
import org.priledor.xml.report.definition.HeadingType;
import org.priledor.xml.report.definition.ReportType;

/**
 * Holds no state beyond the three collaborators set at construction.
 */
public class DmpBeanPopulatorImpl implements Populator<XmlObject> {

	/**
	 * Passed to every heading and field bean built here, both plan and definition beans.
	 */
	protected MutableBeanInitializer beanInitializer;
	/**
	 * Given only to plan headings and fields; definition beans are built without it.
	 */
	protected DmpBeanFactory factory;
	/**
	 * Receives each heading and field bean built here, but only after that bean and its subtree
	 * are filled.
	 */
	protected BeanCache beanCache;

	// constants
	public static final String DEFAULT_LANG = "en";

	/**
	 * Compared case-sensitively against a definition field's representation attribute. A value not
	 * listed here yields no definition bean, while an absent attribute falls back to a plain
	 * string.
	 */
	public static final String TYPE_STRING = "string";
	public static final String TYPE_BOOLEAN = "boolean";
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_LONG_STRING = "long_string";
	public static final String TYPE_DATE = "date";

	public DmpBeanPopulatorImpl(DmpBeanFactory factory, MutableBeanInitializer beanInitializer, BeanCache beanCache) {
		this.factory = factory;
		this.beanInitializer = beanInitializer;
		this.beanCache = beanCache;
	}

	/**
	 * Dispatches on the bean class and the XML type together, and any other pairing leaves the
	 * bean untouched.
	 */
	@Override
	public void populate(IdentifiableBean bean, XmlObject source) {

		// Two different ReportType classes are in play: the imported definition-schema one here
		// and the fully qualified report-schema one below.
		if (bean instanceof DataManagementPlanDefinitionBeanImpl && XmlObjectCaster.canCast(ReportType.class, source, false)) {
			populateDataManagementPlanDefinitionBean((DataManagementPlanDefinitionBeanImpl) bean, XmlObjectCaster.cast(ReportType.class, source));

		} else if (bean instanceof DataManagementPlanBeanImpl && XmlObjectCaster.canCast(org.priledor.xml.report.ReportType.class, source, false)) {

			populateDataManagementPlanBean((DataManagementPlanBeanImpl) bean, XmlObjectCaster.cast(org.priledor.xml.report.ReportType.class, source));

		}
	}

	private void populateDataManagementPlanBean(DataManagementPlanBeanImpl bean, org.priledor.xml.report.ReportType source) {
		// fill in bean:

		populateMaintainableBean(bean, source);
		// A null parent marks the plan's top-level topics; nested topics get their heading as
		// parent.
		populateTopicList(null, bean.getTopics(), source.getTopicList());
	}

	// Definitions

	void populateDataManagementPlanDefinitionBean(DataManagementPlanDefinitionBeanImpl dmpBean, ReportType reportType) {
		populateMaintainableBean(dmpBean, reportType);
		// As with plans, top-level definitions have a null parent.
		populateTopicDefinitionList(null, dmpBean.getTopics(), reportType.getTopicList());
	}

	/**
	 * A heading definition first takes its own name, occurrence and content-service data, then
	 * builds its child definitions with itself as parent.
	 */
	void populateHeadingDefinitionBean(HeadingDefinitionBeanImpl hdBean, HeadingType hdType) {
		// Populate Heading
		populateTopicDefinitionBean(hdBean, hdType);
		// populate topic list for the definitions
		populateTopicDefinitionList(hdBean, hdBean.getTopicDefinitionList(), hdType.getTopicList());

	}

	// Bean

	private void populateHeadingBean(HeadingBeanImpl hdBean, org.priledor.xml.report.HeadingType hdType) {
		// The heading's own data is filled before its children, which are built with hdBean as
		// their parent.
		populateTopicBean(hdBean, hdType);
		// populate the topic list for our current heading.
		// the heading bean will be added to the list, but not in this method
		populateTopicList(hdBean, hdBean.getTopicList(), hdType.getTopicList());
	}

	/**
	 * Builds one level of the plan tree and recurses through headings. topicList must be a
	 * TopicListImpl, since initAdd is called on the cast. An empty XML list adds nothing, and
	 * topics that are neither headings nor known field types are skipped.
	 */
	private void populateTopicList(TopicBean parent, TopicList topicList, List<TopicType> list) {

		for (TopicType topicType : list) {
			TopicListImpl topicListImpl = (TopicListImpl) topicList;
			// check if leaf or heading
			if (topicType instanceof org.priledor.xml.report.HeadingType) {
				org.priledor.xml.report.HeadingType hdType = (org.priledor.xml.report.HeadingType) topicType;
				String id = topicType.getId();
				String containerId = DmpIDUtils.getContainerID(id);
				// The XML id becomes the primary id and the container id is derived from it, so
				// saves and change events for this heading resolve to its container. The
				// topicDefinition attribute links it to its definition.
				HeadingBeanImpl hdBean = new HeadingBeanImpl(false, id, containerId, factory, beanInitializer, hdType.getTopicDefinition(), parent);

				// The heading joins the list before it is filled and is cached only after its
				// whole subtree is built.
				topicListImpl.initAdd(hdBean);
				populateHeadingBean(hdBean, hdType);
				beanCache.add(hdBean);
			} else if (topicType instanceof FieldType) {
				FieldType fieldType = (FieldType) topicType;
				String id = fieldType.getId();
				String containerId = DmpIDUtils.getContainerID(id);
				String definitionID = fieldType.getTopicDefinition();

				// The type argument in each branch is erased at run time; the value object that
				// populateFieldBean casts comes from the field bean itself.
				if (fieldType instanceof SimpleStringFieldType) {
					FieldBeanImpl<StringValueBean> strField = new FieldBeanImpl<StringValueBean>(false, id, containerId, factory, beanInitializer, definitionID, parent);
					topicListImpl.initAdd(strField);
					populateFieldBean(strField, fieldType);
					beanCache.add(strField);
				} else if (fieldType instanceof StringFieldType) {
					FieldBeanImpl<LongStringValueBean> strField = new FieldBeanImpl<LongStringValueBean>(false, id, containerId, factory, beanInitializer, definitionID, parent);
					topicListImpl.initAdd(strField);
					populateFieldBean(strField, fieldType);
					beanCache.add(strField);
				} else if (fieldType instanceof DateFieldType) {
					FieldBeanImpl<DateValueBean> dateField = new FieldBeanImpl<DateValueBean>(false, id, containerId, factory, beanInitializer, definitionID, parent);
					topicListImpl.initAdd(dateField);
					populateFieldBean(dateField, fieldType);
					beanCache.add(dateField);
				} else if (fieldType instanceof BooleanFieldType) {
					FieldBeanImpl<BooleanValueBean> booleanField = new FieldBeanImpl<BooleanValueBean>(false, id, containerId, factory, beanInitializer, definitionID, parent);
					topicListImpl.initAdd(booleanField);
					populateFieldBean(booleanField, fieldType);
					beanCache.add(booleanField);
				} else if (fieldType instanceof IntegerFieldType) {
					FieldBeanImpl<IntegerValueBean> integerField = new FieldBeanImpl<IntegerValueBean>(false, id, containerId, factory, beanInitializer, definitionID, parent);
					topicListImpl.initAdd(integerField);
					populateFieldBean(integerField, fieldType);
					beanCache.add(integerField);
				} else if (fieldType instanceof TextFieldType) {
					FieldBeanImpl<TextBean> textField = new FieldBeanImpl<TextBean>(false, id, containerId, factory, beanInitializer, definitionID, parent);
					topicListImpl.initAdd(textField);
					populateFieldBean(textField, fieldType);
					beanCache.add(textField);
				}

			}
		}
	}

	// Definition

	void populateTopicDefinitionList(TopicDefinitionBean parent, TopicDefinitionList topicDefList, List<org.priledor.xml.report.definition.TopicType> list) {

		// Requires the concrete TopicDefinitionListImpl for initAdd. Each definition is added,
		// filled and cached in that order.
		TopicDefinitionListImpl topicDefListImpl = (TopicDefinitionListImpl) topicDefList;

		for (org.priledor.xml.report.definition.TopicType topicType : list) {
			String id = topicType.getId();
			String containerId = DmpIDUtils.getContainerID(id);
			// check if leaf or heading
			if (topicType instanceof HeadingType) {
				HeadingType hdType = (HeadingType) topicType;
				// Unlike plan headings, heading definitions take no factory and no definition id.
				HeadingDefinitionBeanImpl hdBean = new HeadingDefinitionBeanImpl(false, id, containerId, beanInitializer, parent);

				topicDefListImpl.initAdd(hdBean);
				populateHeadingDefinitionBean(hdBean, hdType);
				beanCache.add(hdBean);
			} else if (topicType instanceof org.priledor.xml.report.definition.FieldType) {
				org.priledor.xml.report.definition.FieldType fieldType = (org.priledor.xml.report.definition.FieldType) topicType;

				// The class passed to each definition decides how matching plan fields are read.
				// For example, "string" with a content service gives StringBeanList, so
				// populateFieldBean takes its list branch for such a field.
				if (fieldType.isSetRepresentation()) {
					String representation = fieldType.getRepresentation();
					// Case-sensitive: "String" or any unlisted value matches no branch, so the
					// topic gets no definition bean and nothing is cached for it.
					if (representation.equals(TYPE_STRING)) {
						// A content service turns the field into a list of strings instead of a
						// single value.
						if (fieldType.isSetContentService()) {
							FieldDefinitionBeanImpl<StringBeanList> stringListFieldDef = new FieldDefinitionBeanImpl<StringBeanList>(false, id, containerId, beanInitializer, StringBeanList.class, parent);
							topicDefListImpl.initAdd(stringListFieldDef);
							populateFieldDefinitionBean(stringListFieldDef, fieldType);
							beanCache.add(stringListFieldDef);
						} else {
							FieldDefinitionBeanImpl<StringValueBean> strFieldDef = new FieldDefinitionBeanImpl<StringValueBean>(false, id, containerId, beanInitializer, StringValueBean.class, parent);
							topicDefListImpl.initAdd(strFieldDef);
							populateFieldDefinitionBean(strFieldDef, fieldType);
							beanCache.add(strFieldDef);
						}
					} else if (representation.equals(TYPE_LONG_STRING)) {
						FieldDefinitionBeanImpl<LongStringValueBean> strFieldDef = new FieldDefinitionBeanImpl<LongStringValueBean>(false, id, containerId, beanInitializer, LongStringValueBean.class, parent);
						topicDefListImpl.initAdd(strFieldDef);
						populateFieldDefinitionBean(strFieldDef, fieldType);
						beanCache.add(strFieldDef);
					} else if (representation.equals(TYPE_DATE)) {
						FieldDefinitionBeanImpl<DateValueBean> dateFieldDef = new FieldDefinitionBeanImpl<DateValueBean>(false, id, containerId, beanInitializer, DateValueBean.class, parent);
						topicDefListImpl.initAdd(dateFieldDef);
						populateFieldDefinitionBean(dateFieldDef, fieldType);
						beanCache.add(dateFieldDef);
					} else if (representation.equals(TYPE_BOOLEAN)) {
						FieldDefinitionBeanImpl<BooleanValueBean> booleanFieldDef = new FieldDefinitionBeanImpl<BooleanValueBean>(false, id, containerId, beanInitializer, BooleanValueBean.class, parent);
						topicDefListImpl.initAdd(booleanFieldDef);
						populateFieldDefinitionBean(booleanFieldDef, fieldType);
						beanCache.add(booleanFieldDef);
					} else if (representation.equals(TYPE_INTEGER)) {
						FieldDefinitionBeanImpl<IntegerValueBean> integerFieldDef = new FieldDefinitionBeanImpl<IntegerValueBean>(false, id, containerId, beanInitializer, IntegerValueBean.class, parent);
						topicDefListImpl.initAdd(integerFieldDef);
						populateFieldDefinitionBean(integerFieldDef, fieldType);
						beanCache.add(integerFieldDef);
					} else if (representation.equals(TYPE_TEXT)) {
						// The same split as for strings: a content service gives a TextBeanList,
						// and without one a single TextBean.
						if (fieldType.isSetContentService()) {
							FieldDefinitionBeanImpl<TextBeanList> textListFieldDef = new FieldDefinitionBeanImpl<TextBeanList>(false, id, containerId, beanInitializer, TextBeanList.class, parent);
							topicDefListImpl.initAdd(textListFieldDef);
							populateFieldDefinitionBean(textListFieldDef, fieldType);
							beanCache.add(textListFieldDef);
						} else {
							FieldDefinitionBeanImpl<TextBean> textFieldDef = new FieldDefinitionBeanImpl<TextBean>(false, id, containerId, beanInitializer, TextBean.class, parent);
							topicDefListImpl.initAdd(textFieldDef);
							populateFieldDefinitionBean(textFieldDef, fieldType);
							beanCache.add(textFieldDef);
						}
					}
				} else {

					// With no representation attribute the field is a single plain string, even if
					// a content service is set.
					FieldDefinitionBeanImpl<StringValueBean> strFieldDef = new FieldDefinitionBeanImpl<StringValueBean>(false, id, containerId, beanInitializer, StringValueBean.class, parent);
					topicDefListImpl.initAdd(strFieldDef);
					populateFieldDefinitionBean(strFieldDef, fieldType);
					beanCache.add(strFieldDef);
				}

			}
		}
	}

	<Representation extends FieldValueBean> void populateFieldDefinitionBean(FieldDefinitionBeanImpl<Representation> fdBean, org.priledor.xml.report.definition.FieldType fdType) {
		// Field definitions add nothing beyond the common topic-definition data; the
		// representation is fixed by the class given to the constructor.
		populateTopicDefinitionBean(fdBean, fdType);
	}

	/**
	 * Each setting is copied only when present in the XML, so unset ones keep the bean's own
	 * defaults.
	 */
	void populateTopicDefinitionBean(TopicDefinitionBeanImpl tdBean, org.priledor.xml.report.definition.TopicType tdType) {
		populateNamableBean(tdBean, tdType);
		if (tdType.isSetMinOccurs()) {
			BigInteger minOccurs = tdType.getMinOccurs();
			// intValue keeps only the low 32 bits, so a count above Integer.MAX_VALUE wraps.
			tdBean.setMinOccurs(minOccurs.intValue());
		}
		if (tdType.isSetMaxOccurs()) {
			// maxOccurs comes as Object because it is either a number or the literal "unbounded".
			// For example, "3" gives 3 and "unbounded" gives Integer.MAX_VALUE, while any other
			// non-numeric value leaves the maximum unset.
			Object obj = tdType.getMaxOccurs();
			if (obj instanceof BigInteger) {
				BigInteger maxOccurs = (BigInteger) obj;
				tdBean.setMaxOccurs(maxOccurs.intValue());
			} else if (obj.equals("unbounded")) {
				System.out.println("deseralizer max is unbounded: " + obj);
				tdBean.setMaxOccurs(Integer.MAX_VALUE);
			}
		}
		if (tdType.isSetRecommended()) {
			tdBean.setRecommended(tdType.getRecommended());
		}
		// Only the service id is read; a DmpExternalContentService is built around it and attached
		// to the definition.
		if (tdType.isSetContentService()) {

			String contentServiceId = tdType.getContentService();
			tdBean.setExternalContentService(new DmpExternalContentService(contentServiceId));
		}

	}

	// Bean

	@SuppressWarnings("unchecked")
	void populateFieldBean(FieldBeanImpl<?> fBean, FieldType fType) {
		// Each branch casts the field's value bean, which is of its definition's representation
		// class; a content-service field holds a list and gets one value per String/Text element.
		if (fType.schemaType().isAssignableFrom(SimpleStringFieldType.type)) {
			// simple single one-line constant string value
			StringValueBean bean = (StringValueBean) fBean.getValue();
			SimpleStringFieldType type = (SimpleStringFieldType) fType;
			// An absent simpleString leaves the value as the bean already had it.
			if (type.getSimpleString() != null) {
				// The simple string is stored as read, without the unescaping applied to long
				// strings.
				bean.setValue(BeanUtilities.getMixedContent(type.getSimpleString().copy()));
			}

		} else if (fBean.getValue() instanceof StringBeanList && fType instanceof StringFieldType) {
			// Each String element becomes one list entry, unescaped. This branch comes before the
			// plain StringFieldType check, so list-valued fields are never cast to
			// LongStringValueBean.
			for (ContextualStringType cst : ((StringFieldType) fType).getStringList()) {
				((StringBeanList) fBean.getValue()).add(getUnescapedMixedContent(cst));
			}
		} else if (fType.schemaType().isAssignableFrom(StringFieldType.type)) {
			// multi-line string value
			LongStringValueBean bean = (LongStringValueBean) fBean.getValue();
			StringFieldType type = (StringFieldType) fType;

			// Elements are joined with no separator, so "ab" and "cd" give "abcd". With no
			// elements the value is set to an empty string.
			StringBuffer sb = new StringBuffer();

			// Unescaped, as DmpXmlPopulatorImpl escapes the plain text it writes here.
			for (ContextualStringType cst : type.getStringList()) {
				String str = getUnescapedMixedContent(cst);
				sb.append(str);
			}

			bean.setValue(sb.toString());

		} else if (fType.schemaType().isAssignableFrom(DateFieldType.type)) {
			// normal form date value
			DateValueBean bean = (DateValueBean) fBean.getValue();
			DateFieldType type = (DateFieldType) fType;
			if (type.getDate() != null) {
				// The pattern is year-month-day with a four-digit year. SimpleDateFormat is
				// lenient by default, so an out-of-range month or day rolls over instead of
				// failing.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					bean.setValue(formatter.parse(BeanUtilities.getMixedContent(type.getDate().copy())));
				} catch (ParseException e) {
					// Text that cannot be parsed only prints a stack trace and leaves the previous
					// value in place.
					e.printStackTrace();
				}

			}
		} else if (fType.schemaType().isAssignableFrom(BooleanFieldType.type)) {
			// boolean value
			BooleanValueBean bean = (BooleanValueBean) fBean.getValue();
			BooleanFieldType type = (BooleanFieldType) fType;
			if (type.getBoolean() != null) {
				// new Boolean(String) is true only for "true" in any letter case; anything else,
				// such as "1" or "yes", gives false.
				bean.setValue(new Boolean(BeanUtilities.getMixedContent(type.getBoolean().copy())));
			}

		} else if (fType.schemaType().isAssignableFrom(IntegerFieldType.type)) {
			// integer field
			IntegerValueBean bean = (IntegerValueBean) fBean.getValue();
			IntegerFieldType type = (IntegerFieldType) fType;
			if (type.getInteger() != null) {
				try {
					// Only an optional sign followed by decimal digits within int range parses.
					// Anything else throws NumberFormatException, which is printed, and the value
					// stays unchanged.
					bean.setValue(new Integer(BeanUtilities.getMixedContent(type.getInteger().copy())));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		} else if (fBean.getValue() instanceof TextBeanList && fType instanceof TextFieldType) {
			// Checked before the plain TextFieldType branch for the same reason as the string
			// list. Each Text element adds one entry, kept escaped.
			for (ContextualTextType ctt : ((TextFieldType) fType).getTextList()) {
				((TextBeanList) fBean.getValue()).add(BeanUtilities.getMixedContent(ctt.copy()));
			}
		} else if (fType.schemaType().isAssignableFrom(TextFieldType.type)) {
			// HTML Field
			TextBean bean = (TextBean) fBean.getValue();
			TextFieldType type = (TextFieldType) fType;

			StringBuffer sb = new StringBuffer();

			// Text parts are joined with no separator and are not unescaped, so markup stays as
			// stored.
			for (ContextualTextType cst : type.getTextList()) {
				String str = BeanUtilities.getMixedContent(cst.copy());
				sb.append(str);
			}

			bean.setValue(sb.toString());
		}

	}

	/**
	 * Plan topics go only through the identifiable step, unlike definitions, which also take names
	 * and documentation.
	 */
	void populateTopicBean(TopicBeanImpl tBean, TopicType tType) {
		populateIdentifiableBean(tBean, tType);
	}

	void populateIdentifiableBean(IdentifiableBean idBean, IdentifiedObjectType idObjType) {
		// TODO fill in
	}

	/**
	 * Follows the bean hierarchy: identifiable data first, then name and documentation, each entry
	 * keyed by its language.
	 */
	void populateNamableBean(NamableBean namableBean, NamedObjectType namableObjType) {
		populateIdentifiableBean(namableBean, namableObjType);

		populateContextualStringValueBean(namableBean.getName(), namableObjType.getNameList());
		populateContextualStructuredStringValueBean(namableBean.getDocumentation(), namableObjType.getDocumentationList());
	}

	void populateVersionableBean(VersionableBeanImpl verBean, VersionedObjectType verObjType) {
		populateNamableBean(verBean, verObjType);

		// Each of the four version settings is optional and copied only when present.
		if (verObjType.isSetVersion()) {
			String version = verObjType.getVersion();
			verBean.initSetVersion(version);
		}

		if (verObjType.isSetValidFrom()) {
			verBean.setValidFrom(verObjType.getValidFrom());
		}

		if (verObjType.isSetValidTo()) {
			verBean.setValidTo(verObjType.getValidTo());
		}

		if (verObjType.isSetVersionDate()) {
			verBean.initSetVersionDate(verObjType.getVersionDate());
		}

	}

	/**
	 * Maintainable beans add nothing over versionable ones here, so a plan's top-level data is its
	 * name, documentation and version data.
	 */
	void populateMaintainableBean(MaintainableBeanImpl mtnBean, MaintainedObjectType mtnObjType) {
		populateVersionableBean(mtnBean, mtnObjType);
	}

	// Helper methods

	// -- Strings

	void populateContextualStringValueBean(LanguageKeyedValueBean<ContextualStringBean> valueBean, List<? extends ContextualStringType> list) {
		for (ContextualStringType cst : list) {
			// An entry without a lang attribute is filed under "en", as DEFAULT_LANG gives.
			String lang = (cst.isSetLang() ? cst.getLang() : DEFAULT_LANG);
			String value = getUnescapedMixedContent(cst);

			valueBean.getBean(lang).setValue(value);
		}
	}

	void populateContextualStructuredStringValueBean(LanguageKeyedValueBean<ContextualStructuredStringBean> valueBean, List<? extends ContextualTextType> list) {
		for (ContextualTextType ctt : list) {
			String lang = (ctt.isSetLang() ? ctt.getLang() : DEFAULT_LANG);
			// Documentation is XHTML and is kept escaped as stored, as text fields are read.
			String value = BeanUtilities.getMixedContent(ctt.copy());

			// With a type attribute, the bean is looked up by language plus a TYPE key; without
			// one, by language alone.
			if (ctt.isSetType()) {
				String type = ctt.getType();
				Map<Enum<?>, Object> keyMap = new HashMap<Enum<?>, Object>();
				keyMap.put(PrileDorKey.TYPE, type);

				valueBean.getBean(lang, keyMap).setXhtml(value);
			} else {

				valueBean.getBean(lang).setXhtml(value);

			}
		}
	}

	// get mixed content from an xml object, unescaped
	public static String getUnescapedMixedContent(XmlObject xmlObj) {
		// XML entities are unescaped once, so the text is as it stands in the document.
		String mixedContent = BeanUtilities.getMixedContent(xmlObj.copy());

		// unescape xml entities
		String unescapedXmlText = StringEscapeUtils.unescapeXml(mixedContent);

		// For example, if the mixed content reads "R&amp;D", the result is "R&D".
		return unescapedXmlText;
	}
}
