/*
 * One test sets XHTML content on an existing element twice and creates a new element from the same
 * value, then checks that both read back the value unchanged and that every element inside lies in
 * the XHTML namespace.
 */
package org.priledor.dmp.beans.factory.util;

import static org.junit.Assert.assertEquals;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.junit.Test;
import org.priledor.xml.core.ContextualStringType;
import org.priledor.xml.core.ContextualTextType;

/**
 * XHTML mixed content is set, created and read back; its elements are in the XHTML namespace
 * and its text is escaped once.
 */
public class BeanUtilitiesTest {

	@Test
	public void xhtmlIsSetCreatedAndReadBack() throws Exception {
		String value = "a &amp; b <b>bold <i>x</i></b><br/>";
		ContextualTextType set = ContextualTextType.Factory.newInstance();
		// Old content is set first so the second call must replace it, not add to it.
		BeanUtilities.setXHTMLContent(set, "old <p>content</p>");
		BeanUtilities.setXHTMLContent(set, value);
		ContextualStringType created = BeanUtilities.createMixedContent(ContextualStringType.class, value);

		for (XmlObject xml : new XmlObject[] { set, created }) {
			assertEquals(value, BeanUtilities.getMixedContent(xml));
			int elements = 0;
			XmlCursor cursor = xml.newCursor();
			while (cursor.toNextToken() != XmlCursor.TokenType.ENDDOC) {
				if (cursor.isStart()) {
					assertEquals("http://www.w3.org/1999/xhtml", cursor.getName().getNamespaceURI());
					elements++;
				}
			}
			cursor.dispose();
			// The value holds three elements, b, i and br, so exactly three starts are counted in
			// each object.
			assertEquals(3, elements);
		}
	}
}
