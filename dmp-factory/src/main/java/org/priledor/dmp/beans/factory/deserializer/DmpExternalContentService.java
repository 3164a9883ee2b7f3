/*
 * Holds an external content service identifier and returns it unchanged.
 */
package org.priledor.dmp.beans.factory.deserializer;

import org.priledor.dmp.beans.service.ExternalContentService;

public class DmpExternalContentService implements ExternalContentService {
	private String id;

	public DmpExternalContentService(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
