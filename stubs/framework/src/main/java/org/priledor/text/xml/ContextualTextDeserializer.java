/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.text.xml;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.priledor.text.ContextKey;
import org.priledor.text.ContextKeySet;
import org.priledor.text.ContextualText;
import org.priledor.text.ContextualTextSet;
import org.priledor.xml.core.ContextualStringType;
import org.priledor.xml.core.ContextualTextType;

/**
 * Reads lists of contextual strings and texts into a text set: one text per element, with its
 * lang (and, for texts, its type) as keys. A string is plain text; a text holding elements becomes
 * XHTML markup, a text holding only characters plain text.
 */
public class ContextualTextDeserializer {

	public static ContextualTextSet deserialize(List<? extends XmlObject> list) {
		List<ContextualText> texts = new ArrayList<ContextualText>();
		for (XmlObject xml : list) {
			List<ContextKey> keys = new ArrayList<ContextKey>();
			boolean xhtml = false;
			if (xml instanceof ContextualStringType) {
				ContextualStringType string = (ContextualStringType) xml;
				if (string.isSetLang()) {
					keys.add(new ContextKey(ContextKey.LANGUAGE, string.getLang()));
				}
			} else if (xml instanceof ContextualTextType) {
				ContextualTextType text = (ContextualTextType) xml;
				if (text.isSetLang()) {
					keys.add(new ContextKey(ContextKey.LANGUAGE, text.getLang()));
				}
				if (text.isSetType()) {
					keys.add(new ContextKey(ContextKey.TYPE, text.getType()));
				}
				xhtml = hasElements(text);
			} else {
				throw new IllegalArgumentException("Not a contextual string or text: " + xml.schemaType());
			}
			String value = xhtml ? getMarkup(xml) : getText(xml);
			texts.add(new ContextualText(new ContextKeySet(keys.toArray(new ContextKey[0])), value, xhtml));
		}
		return new ContextualTextSet(texts.toArray(new ContextualText[0]));
	}

	private static boolean hasElements(XmlObject xml) {
		XmlCursor cursor = xml.newCursor();
		try {
			return cursor.toFirstChild();
		} finally {
			cursor.dispose();
		}
	}

	/**
	 * @return the element's content as markup: its child elements with their namespaces, and its
	 *         text escaped
	 */
	private static String getMarkup(XmlObject xml) {
		StringBuilder markup = new StringBuilder();
		XmlCursor cursor = xml.newCursor();
		try {
			XmlCursor.TokenType token = cursor.toFirstContentToken();
			while (!token.isEnd() && !token.isEnddoc() && !token.isNone()) {
				if (token.isText()) {
					markup.append(cursor.getChars().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				} else if (token.isStart()) {
					// a copy in a document of its own declares only the namespaces it uses
					XmlObject element = XmlObject.Factory.newInstance();
					XmlCursor target = element.newCursor();
					target.toNextToken();
					cursor.copyXml(target);
					target.dispose();
					markup.append(element.xmlText());
					cursor.toEndToken();
				}
				token = cursor.toNextToken();
			}
		} finally {
			cursor.dispose();
		}
		return markup.toString();
	}

	private static String getText(XmlObject xml) {
		XmlCursor cursor = xml.newCursor();
		try {
			return cursor.getTextValue();
		} finally {
			cursor.dispose();
		}
	}
}
