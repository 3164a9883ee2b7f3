/*
 * Extends the client workspace provider contract with access to the DMP client workspace
 * repository.
 */
package org.priledor.dmp.store;

import org.priledor.dmp.store.repository.client.DmpClientWorkspaceRepository;
import org.priledor.store.ClientWorkspaceProvider;

public interface DmpClientWorkspaceProvider extends ClientWorkspaceProvider {
	public DmpClientWorkspaceRepository getRepository();
}
