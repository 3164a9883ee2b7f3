package org.priledor.dmp.beans.service;

/**
 * A service that supplies the values of a field, named by a field definition.
 */
public interface ExternalContentService {
	/**
	 * The test reads ids such as people and refs back from definitions.
	 */
	String getId();
}
