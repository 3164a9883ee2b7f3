/*
 * Writes data management plan beans into XMLBeans report documents. A plan bean gets a new report
 * element holding its id, validity and version dates, version, names, documentation, definition
 * reference and full topic tree. A definition bean only has its id written. The topic tree is
 * written recursively: populateTopicList and populateHeadingXml call each other through an
 * XmlTopicListParent callback, which adds and removes topics on whichever element is the current
 * parent. Each field is sent, by the representation class of its definition, to a per-type writer,
 * and each writer first sets id and topic definition through populateFieldXml.
 */
package org.priledor.dmp.beans.factory.serializer;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.priledor.beans.ContextualStringBean;
import org.priledor.beans.ContextualStructuredStringBean;
import org.priledor.beans.IdentifiableBean;
import org.priledor.beans.PrileDorKey;
import org.priledor.beans.serialization.Populator;
import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.HeadingBean;
import org.priledor.dmp.beans.StringBeanList;
import org.priledor.dmp.beans.TextBean;
import org.priledor.dmp.beans.TextBeanList;
import org.priledor.dmp.beans.TopicBean;
import org.priledor.dmp.beans.TopicList;
import org.priledor.dmp.beans.definitions.DataManagementPlanDefinitionBean;
import org.priledor.dmp.beans.factory.util.BeanUtilities;
import org.priledor.dmp.beans.field.value.BooleanValueBean;
import org.priledor.dmp.beans.field.value.DateValueBean;
import org.priledor.dmp.beans.field.value.IntegerValueBean;
import org.priledor.dmp.beans.field.value.LongStringValueBean;
import org.priledor.dmp.beans.field.value.StringValueBean;
import org.priledor.util.xmlbeans.XmlObjectCaster;
import org.priledor.xml.core.BooleanType;
import org.priledor.xml.core.ContextualStringType;
import org.priledor.xml.core.ContextualTextType;
import org.priledor.xml.core.DateType;
import org.priledor.xml.core.IntegerType;
import org.priledor.xml.core.MaintainableReferenceType;
import org.priledor.xml.core.SimpleStringType;
import org.priledor.xml.report.BooleanFieldType;
import org.priledor.xml.report.DateFieldType;
import org.priledor.xml.report.FieldDocument;
import org.priledor.xml.report.FieldType;
import org.priledor.xml.report.HeadingDocument;
import org.priledor.xml.report.HeadingType;
import org.priledor.xml.report.IntegerFieldType;
import org.priledor.xml.report.ReportDocument;
import org.priledor.xml.report.ReportType;
import org.priledor.xml.report.SimpleStringFieldType;
import org.priledor.xml.report.StringFieldType;
import org.priledor.xml.report.TextFieldType;
import org.priledor.xml.report.TopicType;

@SuppressWarnings({"deprecation"})
public class DmpXmlPopulatorImpl implements Populator<XmlObject> {

	public void populate(XmlObject source, IdentifiableBean bean) {
		// The first branch needs a ReportDocument and a plan bean. The second goes by cast-ability
		// and bean type. A source and bean that match neither branch are left untouched, with no
		// error.
		if (source instanceof ReportDocument && bean instanceof DataManagementPlanBean) {
			ReportDocument reportDoc = (ReportDocument)source;
			final DataManagementPlanBean dmp = (DataManagementPlanBean)bean;
			
			ReportType reportType = reportDoc.addNewReport();
			reportType.setId(dmp.getPrimaryIdentifier());
			
			// Each optional date is copied when the bean has it and removed from the XML
			// otherwise, so an absent bean value leaves no stale attribute.
			if (dmp.isSetValidFrom()) {
				reportType.setValidFrom(dmp.getValidFrom());
			}
			else if (reportType.isSetValidFrom()) {
				reportType.unsetValidFrom();
			}
			if (dmp.isSetValidTo()) {
				reportType.setValidTo(dmp.getValidTo());
			}
			else if (reportType.isSetValidTo()) {
				reportType.unsetValidTo();
			}
			if (dmp.isSetVersionDate()) {
				reportType.setVersionDate(dmp.getVersionDate());
			}
			else if (reportType.isSetVersionDate()) {
				reportType.unsetVersionDate();
			}
			String version = dmp.getVersion();
			reportType.setVersion(version);
			
			// Names are cleared before they are added, so each bean name appears exactly once
			// however many times the report is populated.
			reportType.getNameList().clear();
			for (ContextualStringBean csb : dmp.getName().getAllValues()) {
				ContextualStringType cst = reportType.addNewName();
				cst.setLang(csb.getLanguage());
				try {
					// Escaped as long strings are, as a name is plain text.
					BeanUtilities.setXHTMLContent(cst, StringEscapeUtils.escapeXml(csb.getValue()));
				} catch (XmlException e) {
					// A name that will not parse is logged and left empty; the rest of the
					// report is still written.
					e.printStackTrace();
				}
			}
			
			reportType.getDocumentationList().clear();
			for (ContextualStructuredStringBean csb : dmp.getDocumentation().getAllValues()) {
				ContextualTextType ctt = reportType.addNewDocumentation();
				ctt.setLang(csb.getLanguage());
				
				// from the 'type' parameter
				for (Map.Entry<Enum<?>, Object> key : csb.getKeyMap().entrySet()) {
					if (key.getKey().equals(PrileDorKey.TYPE)) {
						ctt.setType(key.getValue().toString());
					}
				}
				
				// Documentation is already XHTML, so unlike names it is not escaped, and a parse
				// failure aborts the whole populate with a RuntimeException.
				try {
					BeanUtilities.setXHTMLContent(ctt, csb.getXhtml());
				} catch (XmlException e) {
					throw new RuntimeException(e);
				}
			}
					
			// Only the definition's primary identifier is written, as a reference, not the
			// definition's content.
			MaintainableReferenceType xmlDef = reportType.addNewDefinition();
			xmlDef.setId(dmp.getDefinition().getPrimaryIdentifier());
			// The callback ties topic additions and removals to the report element, so top-level
			// topics become direct children of the report.
			populateTopicList(dmp.getTopics(), new XmlTopicListParent() {
				
				@Override
				public void removeTopic(TopicType topic) {
					reportType.getTopicList().remove(topic);					
				}
				
				@Override
				public TopicType addNewTopic() {
					return reportType.addNewTopic();
				}
			});
								
		}
		else if (XmlObjectCaster.canCast(
				org.priledor.xml.report.definition.ReportDocument.class, 
				source, false) && bean.getBeanType()
				.isAssignableFrom(DataManagementPlanDefinitionBean.class)) {
			
			org.priledor.xml.report.definition.ReportDocument reportXml = 
					XmlObjectCaster.cast(org.priledor.xml.report.definition.ReportDocument.class, source);
			org.priledor.xml.report.definition.ReportType report = reportXml.getReport();
			// An existing report element is reused, and one is created only when the document has
			// none.
			if (report ==null) {
				report = reportXml.addNewReport();
			}
			report.setId(bean.getPrimaryIdentifier());
		} 		
	}
	
	// Lets one topic-writing routine target either the report element or a heading element without
	// knowing which.
	interface XmlTopicListParent {
		TopicType addNewTopic();
		void removeTopic(TopicType topic);
	}
	
	
	// Topics that are neither headings nor fields are skipped, fields without a set value produce
	// no XML, and headings left with no child topics are removed. Pruning works bottom-up: a
	// heading whose fields are all unset ends up empty and is removed, which can then leave its
	// parent heading empty as well, so that one is removed too.
	protected void populateTopicList(final TopicList topicList, final XmlTopicListParent xmlTopicListParent) {
		for (TopicBean topicBean: topicList) {
			if (topicBean instanceof HeadingBean) {
				final HeadingBean headingBean = (HeadingBean)topicBean;
				TopicType topicType = xmlTopicListParent.addNewTopic(); 
				// substitute swaps the generic topic element for a heading element of heading type
				// and returns a new object, so all later writes must go through the returned
				// headingType and not topicType.
				HeadingType headingType = (HeadingType) topicType.substitute(HeadingDocument.type.getDocumentElementName(), HeadingType.type);
				populateHeadingXml(headingBean, headingType);
				// Checked after populateHeadingXml, so the recursion has already pruned the
				// heading's own empty subheadings.
				if (headingType.getTopicList().isEmpty()) {
					xmlTopicListParent.removeTopic(headingType);
				}
			}
			else if (topicBean instanceof FieldBean<?>) {
				FieldBean<?> fieldBean = (FieldBean<?>)topicBean;
				if (fieldBean.getValue().isSetValue()) {
					TopicType topicType = xmlTopicListParent.addNewTopic();
					FieldType fieldType = (FieldType) topicType.substitute(FieldDocument.type.getDocumentElementName(), FieldType.type);
					
					// The chain compares exact classes, so a subclass of a listed representation
					// matches none of the branches. An unlisted representation leaves the
					// substituted field element without id or value.
					if (fieldBean.getDefinition().getRepresentation().equals(StringValueBean.class)) {
						@SuppressWarnings("unchecked")
						FieldBean<StringValueBean> stringFieldBean = (FieldBean<StringValueBean>)fieldBean;
						// changeType keeps the field element's name but switches its schema type,
						// and the cast relies on the returned object having that type.
						SimpleStringFieldType stringFieldType = (SimpleStringFieldType)fieldType.changeType(SimpleStringFieldType.type);
						populateStringFieldXml(stringFieldBean, stringFieldType);
					}
					else if (fieldBean.getDefinition().getRepresentation().equals(LongStringValueBean.class)) {
						@SuppressWarnings("unchecked")
						FieldBean<LongStringValueBean> stringFieldBean = (FieldBean<LongStringValueBean>)fieldBean;
						StringFieldType stringFieldType = (StringFieldType)fieldType.changeType(StringFieldType.type);
						populateLongStringFieldXml(stringFieldBean, stringFieldType);
					}
					else if (fieldBean.getDefinition().getRepresentation().equals(TextBean.class)) {
						@SuppressWarnings("unchecked")
						FieldBean<TextBean> textFieldBean = (FieldBean<TextBean>)fieldBean;
						TextFieldType textFieldType = (TextFieldType)fieldType.changeType(TextFieldType.type);
						populateTextFieldXml(textFieldBean, textFieldType);
					}
					else if (fieldBean.getDefinition().getRepresentation().equals(TextBeanList.class)) {
						@SuppressWarnings("unchecked")
						FieldBean<TextBeanList> textListFieldBean = (FieldBean<TextBeanList>)fieldBean;
						// Single texts and text lists share the text field type, so both are
						// written as text children.
						TextFieldType textFieldType = (TextFieldType)fieldType.changeType(TextFieldType.type);
						populateTextListFieldXml(textListFieldBean, textFieldType);
					}
					else if (fieldBean.getDefinition().getRepresentation().equals(StringBeanList.class)) {
						@SuppressWarnings("unchecked")
						FieldBean<StringBeanList> strListFieldBean = (FieldBean<StringBeanList>)fieldBean;
						// String lists share the string field type with long strings, as repeated
						// string children.
						StringFieldType strFieldType = (StringFieldType)fieldType.changeType(StringFieldType.type);
						populateStringListFieldXml(strListFieldBean, strFieldType);	
					}
					else if (fieldBean.getDefinition().getRepresentation().equals(BooleanValueBean.class)) {
						@SuppressWarnings("unchecked")
						FieldBean<BooleanValueBean> booleanFieldBean = (FieldBean<BooleanValueBean>)fieldBean;
						BooleanFieldType booleanFieldType = (BooleanFieldType)fieldType.changeType(BooleanFieldType.type);
						populateBooleanFieldXml(booleanFieldBean, booleanFieldType);	
					}
					else if (fieldBean.getDefinition().getRepresentation().equals(IntegerValueBean.class)) {
						@SuppressWarnings("unchecked")
						FieldBean<IntegerValueBean> integerFieldBean = (FieldBean<IntegerValueBean>)fieldBean;
						IntegerFieldType integerFieldType = (IntegerFieldType)fieldType.changeType(IntegerFieldType.type);
						populateIntegerFieldXml(integerFieldBean, integerFieldType);	
					}
					else if (fieldBean.getDefinition().getRepresentation().equals(DateValueBean.class)) {
						@SuppressWarnings("unchecked")
						FieldBean<DateValueBean> dateFieldBean = (FieldBean<DateValueBean>)fieldBean;
						DateFieldType dateFieldType = (DateFieldType)fieldType.changeType(DateFieldType.type);
						populateDateFieldXml(dateFieldBean, dateFieldType);	
					}
				}
			}
		}
	}
	
	// Writes the heading's id and topic definition, then recurses into its topics with a callback
	// bound to this heading, so nested topics become its children.
	protected void populateHeadingXml(final HeadingBean headingBean, final HeadingType headingType) {
		headingType.setId(headingBean.getPrimaryIdentifier());
		headingType.setTopicDefinition(headingBean.getDefinition().getPrimaryIdentifier());
		populateTopicList(headingBean.getTopicList(), new XmlTopicListParent() {
			
			@Override
			public void removeTopic(TopicType topic) {
				headingType.getTopicList().remove(topic);
			}
			
			@Override
			public TopicType addNewTopic() {
				return headingType.addNewTopic();
			}
		});
	}

	// Common to every field writer; each per-type writer calls it first.
	protected void populateFieldXml(final FieldBean<?> fieldBean, final FieldType fieldType) {
		fieldType.setId(fieldBean.getPrimaryIdentifier());
		fieldType.setTopicDefinition(fieldBean.getDefinition().getPrimaryIdentifier());
	}
	
	
	protected void populateIntegerFieldXml(final FieldBean<IntegerValueBean> fieldBean, final IntegerFieldType fieldType) {
		populateFieldXml(fieldBean, fieldType);
		if (fieldBean.getValue().isSetValue()) {
			int intVal = fieldBean.getValue().getValue();
			// The int is widened to BigInteger because the XML integer setter takes one; every int
			// value fits.
			BigInteger bigIntVal = BigInteger.valueOf(intVal);			
			// Reusing an existing integer child means a repeat call overwrites the value instead
			// of adding a second child; the other single-value writers follow the same pattern.
			IntegerType integerType = (fieldType.getInteger() != null) ? fieldType.getInteger() : fieldType.addNewInteger();
			integerType.setBigIntegerValue(bigIntVal);
		}
	}

	protected void populateBooleanFieldXml(final FieldBean<BooleanValueBean> fieldBean, final BooleanFieldType fieldType) {
		populateFieldXml(fieldBean, fieldType);
		if (fieldBean.getValue().isSetValue()) {
			boolean boolVal = fieldBean.getValue().getValue();
			BooleanType booleanType = (fieldType.getBoolean() != null) ? fieldType.getBoolean() : fieldType.addNewBoolean();
			// Concatenating with an empty string yields the text "true" or "false".
			setTextValueToXmlObject(booleanType, boolVal + "");
		}
	}

	protected void populateStringFieldXml(final FieldBean<StringValueBean> fieldBean, final SimpleStringFieldType fieldType) {
		populateFieldXml(fieldBean, fieldType);
		if (fieldBean.getValue().isSetValue()) {
			String str = fieldBean.getValue().getValue();
			// Simple strings are parsed as XHTML without escaping, so markup in the value becomes
			// element content, and a parse failure throws.
			SimpleStringType simStrType = (fieldType.getSimpleString() != null) ? fieldType.getSimpleString() : fieldType.addNewSimpleString();
			
			try {
				BeanUtilities.setXHTMLContent(simStrType, str);
			} catch (XmlException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected void populateLongStringFieldXml(final FieldBean<LongStringValueBean> fieldBean, final StringFieldType fieldType) {
		populateFieldXml(fieldBean, fieldType);
		if (fieldBean.getValue().isSetValue()) {
			String stringContent = fieldBean.getValue().getValue();
			// Escaping makes the value parse as plain text: for example "a<b" becomes "a&lt;b" and
			// is written back as the characters a, <, b.
			stringContent = StringEscapeUtils.escapeXml(stringContent);
			
			// TODO: Only using the first element in the string list
			ContextualStringType cst = (fieldType.getStringList().size() > 0) ? fieldType.getStringList().get(0) : fieldType.addNewString();
			
			try {
				BeanUtilities.setXHTMLContent(cst, stringContent);
			} catch (XmlException e) {
				// A parse failure is only printed; the field keeps its id but its string stays
				// empty.
				e.printStackTrace();
			}
		}
	}
	
	protected void populateStringListFieldXml(final FieldBean<StringBeanList> fieldBean, final StringFieldType fieldType) {
		populateFieldXml(fieldBean, fieldType);
		
		// erase old values
		fieldType.getStringList().clear();
		
		// populate updated values
		StringBeanList strBeanList = fieldBean.getValue();
		for (StringValueBean strBean : strBeanList) {
			String string = strBean.getValue();
			// Each item is escaped like a long string, so markup characters in it stay literal
			// text.
			string = StringEscapeUtils.escapeXml(string);
			ContextualStringType cst = fieldType.addNewString();
			try {
				BeanUtilities.setXHTMLContent(cst, string);
			} catch (XmlException e) {
				e.printStackTrace();
			}
		}
	}

	// Text values are XHTML and are parsed without escaping; only the first text child is
	// rewritten and any others are kept.
	protected void populateTextFieldXml(final FieldBean<TextBean> fieldBean, final TextFieldType fieldType) {
		populateFieldXml(fieldBean, fieldType);
		if (fieldBean.getValue().isSetValue()) {
			String textContent = fieldBean.getValue().getValue();
			
			// TODO: Only using the first element in the text list
			ContextualTextType cst = (fieldType.getTextList().size() > 0) ? fieldType.getTextList().get(0) : fieldType.addNewText();
			
			try {
				BeanUtilities.setXHTMLContent(cst, textContent);
			} catch (XmlException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected void populateTextListFieldXml(final FieldBean<TextBeanList> fieldBean, final TextFieldType fieldType) {
		populateFieldXml(fieldBean, fieldType);
		
		// erase old values
		fieldType.getTextList().clear();
		
		// populate new values
		TextBeanList textBeanList = fieldBean.getValue();
		for (TextBean textBean : textBeanList) {
			String textContent = textBean.getValue();
			ContextualTextType cst = fieldType.addNewText();
			try {
				BeanUtilities.setXHTMLContent(cst, textContent);
			} catch (XmlException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	protected void populateDateFieldXml(final FieldBean<DateValueBean> fieldBean, final DateFieldType fieldType) {
		populateFieldXml(fieldBean, fieldType);
				
		if (fieldBean.getValue().isSetValue()) {
			// xml formatted date string
			SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd");
			String xmlFormattedTime = format.format(fieldBean.getValue().getValue());
			
			DateType dateType = (fieldType.getDate() != null) ? fieldType.getDate() : fieldType.addNewDate();
			setTextValueToXmlObject(dateType, xmlFormattedTime);
		}
	}
	
	// sets the text value through a cursor positioned on the first child
	private static void setTextValueToXmlObject(XmlObject xmlObject, String string){
		XmlCursor cursor = xmlObject.newCursor();
		cursor.toFirstChild();
		cursor.setTextValue(string);
		cursor.dispose();
	}

}
