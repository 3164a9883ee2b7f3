package org.priledor.dmp.beans.factory.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlCursor.TokenType;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * This class contains utility methods to handle the nuances of working with
 * XMLBeans. Users of this class should be familiar with the mechanics of
 * XMLBeans before using these utilities.
 */
public class BeanUtilities {
   
   /**
    * Copies mixed content XML into a provided mixed content object
    * @param xo             The mixed content object on which the content should be populated
    * @param val            The XML string to populate in the mixed content object
    * @throws XmlException  will be throw if the passed xml string is invalid
    */
   public static void setXHTMLContent(XmlObject xo, String val) throws XmlException {
      // The wrapper element lets a value with several top-level elements or bare text parse as one
      // document.
      XmlObject temp = XmlObject.Factory.parse("<xml-fragment>" + val + "</xml-fragment>");
      namespaceXHTMLContent(temp);
      XmlCursor cursorXo = xo.newCursor();
      // Existing children and text are removed first, so the new content replaces the old and is
      // never appended to it.
      cursorXo.removeXmlContents();
      cursorXo.toFirstContentToken();
      // Only the contents of the parsed wrapper are copied, so the wrapper element itself never
      // reaches xo.
      XmlCursor cursorTemp = temp.newCursor();
      cursorTemp.copyXmlContents(cursorXo);
      cursorTemp.dispose();
      cursorXo.dispose();
   }

   /**
    * Creates a mixed content object of the provided type and fills it with the provided XHTML
    * @param xc      The type of data to create
    * @param value   The string containing XHTML content to populate the new object with.
    * @return        The newly created object
    */
   public static <T extends XmlObject> T createMixedContent(Class<T> xc, String value) throws XmlException {
      // The fragment is parsed against the schema type of xc, and
      // setLoadReplaceDocumentElement(null) drops the wrapper element so its children become the
      // content of the new object.
      T xo = xc.cast(XmlBeans.getContextTypeLoader().parse("<xml-fragment>" + value + "</xml-fragment>", XmlBeans.typeForClass(xc), new XmlOptions().setLoadReplaceDocumentElement(null)));
      namespaceXHTMLContent(xo);
      return xo;
   }


   /**
    * Returns the contents of an XML node as a String
    * @param xo  The XML node
    * @return    The string representation of the content.
    */
   public static String getMixedContent(XmlObject xo) {
      String text = "";
      XmlCursor cursor = xo.newCursor();
      cursor.toFirstAttribute();
      TokenType type;
      List<String> tags = new ArrayList<String>();
      while ((type = cursor.toNextToken()) != TokenType.ENDDOC) {
         type = cursor.currentTokenType();
         if (type.equals(TokenType.TEXT)) {
            // Text is escaped again, because the cursor returns it unescaped.
            text += StringEscapeUtils.escapeXml(cursor.getTextValue());
         } else if (type.equals(TokenType.START)) {
            String name = cursor.getName().getLocalPart();
            tags.add(name);
            text += "<" + name;
            if (cursor.toFirstAttribute()) {
               text += " " + cursor.getName().getLocalPart() + "=\"" + StringEscapeUtils.escapeXml(cursor.getTextValue()) + "\"";
               while (cursor.toNextAttribute()) {
                  text += " " + cursor.getName().getLocalPart() + "=\"" + StringEscapeUtils.escapeXml(cursor.getTextValue()) + "\"";
               }
            }
            // Peeking at the next token tells an empty element from one with content; an empty
            // element is written as a self-closing tag and popped from the stack at once.
            TokenType subType = cursor.toNextToken();
            if (subType.equals(TokenType.END)) {
               text += "/>";
               tags.remove(tags.size()-1);
            } else {
               text += ">";
               // Stepping back one token lets the main loop still see the first child or text
               // token after the start tag.
               cursor.toPrevToken();
            }
         } else if (type.equals(TokenType.END) && tags.size() > 0) {
            text += "</" + tags.get(tags.size()-1) + ">";
            tags.remove(tags.size()-1);
         }
      }
      cursor.dispose();
      return text;
   }

   /**
    * Walks through a string of mixed content XML and adds the XHTML namespace at every tag
    * Assumes a valid, complete string of XHTML
    * @param xo  The XML object whose elements are moved into the XHTML namespace
    */
   public static void namespaceXHTMLContent(XmlObject xo)
   {
      XmlCursor cursor = xo.newCursor();
      cursor.toFirstAttribute();
      TokenType type;
      while ((type = cursor.toNextToken()) != TokenType.ENDDOC) {
         type = cursor.currentTokenType();
         if (type.equals(TokenType.START)) {
            String name = cursor.getName().getLocalPart();
            // Only element names change; attributes keep their namespace, and the prefix is always
            // "xhtml".
            cursor.setName(new QName("http://www.w3.org/1999/xhtml", name, "xhtml"));
         } else if (type.equals(TokenType.END)) {
         }
      }
      cursor.dispose();      
   }

}
