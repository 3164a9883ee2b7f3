/*
 * Fixes the client workspace repository's item type to XmlBeans XmlObject.
 */
package org.priledor.dmp.store.repository.client;

import org.apache.xmlbeans.XmlObject;
import org.priledor.store.repository.ClientWorkspaceRepository;

public interface DmpClientWorkspaceRepository extends ClientWorkspaceRepository<XmlObject> {
}
