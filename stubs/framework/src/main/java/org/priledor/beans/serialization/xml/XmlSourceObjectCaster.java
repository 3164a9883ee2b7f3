/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.beans.serialization.xml;

import org.apache.xmlbeans.XmlObject;
import org.priledor.beans.serialization.SourceCaster;
import org.priledor.util.xmlbeans.XmlObjectCaster;

/**
 * Casts XmlBeans sources, a document counting as its root element's type.
 */
public class XmlSourceObjectCaster implements SourceCaster<XmlObject> {
	public <T extends XmlObject> T cast(Class<T> targetClass, XmlObject source) {
		return XmlObjectCaster.cast(targetClass, source);
	}
}
