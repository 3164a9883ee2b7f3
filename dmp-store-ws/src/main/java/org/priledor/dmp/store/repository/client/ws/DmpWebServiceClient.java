package org.priledor.dmp.store.repository.client.ws;

import org.priledor.dmp.xml.xmlbeans.services.CommitChangesRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.CommitChangesResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetDefinitionsRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetDefinitionsResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetItemsResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetPlansRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetPlansResponseDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetStudiesRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetStudiesResponseDocument;
import org.priledor.store.xml.xmlbeans.services.GetCatalogRequestDocument;
import org.priledor.store.xml.xmlbeans.services.GetCatalogResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ItemsExistRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ItemsExistResponseDocument;
import org.priledor.store.xml.xmlbeans.services.LockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.LockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ReleaseLockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksRequestDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyLocksResponseDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyUserRequestDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyUserResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLockRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLockResponseDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLocksRequestDocument;
import org.priledor.store.xml.xmlbeans.services.ViewLocksResponseDocument;

/**
 * 
 * This interface is an abstraction of the functionality provided by any client invoking Remote Web Services.
 * 
 *
 */
public interface DmpWebServiceClient
{
	/**
	 * Gets the URL of the configured WS.
	 * 
	 * @return the URL of the configured WS.
	 */
	public String getUrl();

	/**
	 * Gets the User ID in the configured WS.
	 * 
	 * @return the User ID in the configured WS.
	 */
	public String getUserId();

	/**
	 * Calls the <code>itemsExist</code> Service.
	 * 
	 * @param request the <code>itemsExist</code> Request.
	 * 
	 * @return the Response of the <code>itemsExist</code> Service.
	 */
	public ItemsExistResponseDocument itemsExist(ItemsExistRequestDocument request);

	/**
	 * Calls the <code>verify user</code> Service.
	 * 
	 * @param request the <code>verify user</code> Request.
	 * 
	 * @return the Response of the <code>verify user</code> Service.
	 */
	public VerifyUserResponseDocument verifyUser(VerifyUserRequestDocument request);

	/**
	 * Calls the <code>requestLock</code> Service.
	 * 
	 * @param request the <code>requestLock</code> Request.
	 * 
	 * @return the Response of the <code>requestLock</code> Service.
	 */
	public LockResponseDocument requestLock(LockRequestDocument request);

	/**
	 * Calls the <code>releaseLock</code> Service.
	 * 
	 * @param request the <code>releaseLock</code> Request.
	 * 
	 * @return the Response of the <code>releaseLock</code> Service.
	 */
	public ReleaseLockResponseDocument releaseLock(ReleaseLockRequestDocument request);

	/**
	 * Calls the <code>getLock</code> Service.
	 * 
	 * @param request the <code>getLock</code> Request.
	 * 
	 * @return the Response of the <code>getLock</code> Service.
	 */
	public ViewLockResponseDocument getLock(ViewLockRequestDocument request);

	/**
	 * Calls the <code>getAllLocks</code> Service.
	 * 
	 * @param request the <code>getAllLocks</code> Request.
	 * 
	 * @return the Response of the <code>getAllLocks</code> Service.
	 */
	public ViewLocksResponseDocument getAllLocks(ViewLocksRequestDocument request);

	/**
	 * Calls the <code>verifyLocks</code> Service.
	 * 
	 * @param request the <code>verifyLocks</code> Request.
	 * 
	 * @return the Response of the <code>verifyLocks</code> Service.
	 */
	public VerifyLocksResponseDocument verifyLocks(VerifyLocksRequestDocument request);

	/**
	 * Calls the <code>getCatalog</code> Service.
	 * 
	 * @param request the <code>getCatalog</code> Request.
	 * 
	 * @return the Response of the <code>getCatalog</code> Service.
	 */
	public GetCatalogResponseDocument getCatalog(GetCatalogRequestDocument request);

	/**
	 * Calls the <code>getPlans</code> Service.
	 * 
	 * @param request the <code>getPlans</code> Request.
	 * 
	 * @return the Response of the <code>getPlans</code> Service.
	 */
	public GetPlansResponseDocument getPlans(GetPlansRequestDocument request);

	/**
	 * Calls the <code>getDefinitions</code> Service.
	 * 
	 * @param request the <code>getDefinitions</code> Request.
	 * 
	 * @return the Response of the <code>getDefinitions</code> Service.
	 */
	public GetDefinitionsResponseDocument getDefinitions(GetDefinitionsRequestDocument request);

	/**
	 * Calls the <code>getStudies</code> Service.
	 * 
	 * @param request the <code>getStudies</code> Request.
	 * 
	 * @return the Response of the <code>getStudies</code> Service.
	 */
	public GetStudiesResponseDocument getStudies(GetStudiesRequestDocument request);

	/**
	 * Calls the <code>getItems</code> Service.
	 * 
	 * @param request the <code>getItems</code> Request.
	 * 
	 * @return the Response of the <code>getItems</code> Service.
	 */
	public GetItemsResponseDocument getItems(GetItemsRequestDocument request);

	/**
	 * Calls the <code>commitChanges</code> Service.
	 * 
	 * @param request the <code>commitChanges</code> Request.
	 * 
	 * @return the Response of the <code>commitChanges</code> Service.
	 */
	public CommitChangesResponseDocument commitChanges(CommitChangesRequestDocument request);
}
