/* Stand-in for the framework the project was written against: only the members the project calls. */
package org.priledor.util.xmlbeans;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Casts XmlBeans objects to generated types. A document counts as its root element's type, so a
 * parsed report document can be cast to the report type.
 */
public class XmlObjectCaster {

	/**
	 * @param strict when true only the object itself is tried, not the root element of a document
	 */
	public static boolean canCast(Class<?> targetClass, XmlObject object, boolean strict) {
		if (object == null) {
			return false;
		}
		if (targetClass.isInstance(object)) {
			return true;
		}
		if (strict) {
			return false;
		}
		XmlObject root = getRootElement(object);
		return root != null && targetClass.isInstance(root);
	}

	public static <T> T cast(Class<T> targetClass, XmlObject object) {
		if (targetClass.isInstance(object)) {
			return targetClass.cast(object);
		}
		XmlObject root = getRootElement(object);
		if (root != null && targetClass.isInstance(root)) {
			return targetClass.cast(root);
		}
		throw new ClassCastException("Cannot cast " + object.schemaType() + " to " + targetClass.getName());
	}

	private static XmlObject getRootElement(XmlObject object) {
		if (!object.schemaType().isDocumentType()) {
			return null;
		}
		XmlCursor cursor = object.newCursor();
		try {
			return cursor.toFirstChild() ? cursor.getObject() : null;
		} finally {
			cursor.dispose();
		}
	}
}
