/*
 * Binds the mutable deserializer base to XmlBeans objects as its source type and adds nothing
 * else.
 */
package org.priledor.dmp.beans.factory.deserializer;

import org.apache.xmlbeans.XmlObject;
import org.priledor.beans.deserialization.impl.MutableDeserializerImpl;

public class DmpBeanDeserializer extends MutableDeserializerImpl<XmlObject>
{
}
