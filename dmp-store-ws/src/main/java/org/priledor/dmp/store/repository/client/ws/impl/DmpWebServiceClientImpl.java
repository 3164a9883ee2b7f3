/*
 * Wraps a Spring WS WebServiceTemplate that marshals XmlBeans request documents, posts them
 * through Commons HttpClient to one configured URL and unmarshals the reply. The constructor
 * builds the template from a ServiceConfiguration and sends a verify-user request for the
 * configured user under a 10000 ms read timeout. Only after that check passes does it switch to
 * the configured timeout. Each service method after construction is a single marshalSendAndReceive
 * call on the shared template, with the reply cast to its response type.
 */
package org.priledor.dmp.store.repository.client.ws.impl;

import org.priledor.dmp.store.repository.client.exception.ConfigurationException;
import org.priledor.dmp.store.repository.client.ws.DmpWebServiceClient;
import org.priledor.dmp.store.repository.client.ws.ServiceConfiguration;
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
import org.priledor.store.xml.xmlbeans.user.UserType;
import org.springframework.oxm.xmlbeans.XmlBeansMarshaller;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.transport.http.CommonsHttpMessageSender;

/**
 * The Java based implementation of {@link DmpWebServiceClient}.
 * 
 * The WS Client implementation is based on the Spring WS and Apache Commons Http-Client.
 * It uses the {@link org.apache.xmlbeans.XmlBeans XmlBeans Technology} for the Web Service request and response data modeling.
 * 
 *
 */
public class DmpWebServiceClientImpl implements DmpWebServiceClient {
	/**
	 * One marshaller serves as both marshaller and unmarshaller of the template, so requests and
	 * responses both go through XmlBeans.
	 */
	private final XmlBeansMarshaller xbm = new XmlBeansMarshaller();
	/**
	 * Built once in the constructor; its default URI is the only endpoint, and getUrl reads it
	 * back.
	 */
	private final WebServiceTemplate wsTemplate;
	
	private final String userId;

	/**
	 * Throws ConfigurationException when the verify-user call fails or returns a failure element;
	 * errors setting up the message sender are rethrown as unchecked RuntimeException instead.
	 */
	public DmpWebServiceClientImpl(ServiceConfiguration serviceConfiguration) throws ConfigurationException {
		
		this.userId = serviceConfiguration.getUserId();
		
		this.wsTemplate = new WebServiceTemplate();
		this.wsTemplate.setDefaultUri(serviceConfiguration.getUrl());
		
		CommonsHttpMessageSender messageSender = new CommonsHttpMessageSender();
    	// Credentials come from the configuration and are null unless setUserCredentials was
    	// called on it.
    	messageSender.setCredentials(serviceConfiguration.getUserCredentials());
    	// This 10000 ms read timeout covers only the verification call below, so an unresponsive
    	// service ends construction quickly; the configured timeout replaces it afterwards.
    	messageSender.setReadTimeout(10000);
    	messageSender.setAcceptGzipEncoding(true);
    	this.wsTemplate.setMessageSender(messageSender);
    	this.wsTemplate.setMarshaller(this.xbm);
    	this.wsTemplate.setUnmarshaller(this.xbm);
    	try
		{
	    	// Applies the properties set above to the sender before its first use; the checked
	    	// exception it may throw is wrapped in a RuntimeException, which the constructor does
	    	// not declare.
	    	messageSender.afterPropertiesSet();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
    	
    	// Verify the configured user against the service
    	try
		{
    		VerifyUserRequestDocument vurd = VerifyUserRequestDocument.Factory.newInstance();
    		// The request carries only the user id; no other user fields are filled.
    		UserType user = vurd.addNewVerifyUserRequest().addNewUser();
    		user.setId(this.userId);
    		
			VerifyUserResponseDocument vur = (VerifyUserResponseDocument) this.wsTemplate.marshalSendAndReceive(vurd);
			// A failure element becomes a ConfigurationException carrying the returned text; the
			// catch below also catches it and wraps it as the cause of a second
			// ConfigurationException.
			if (vur.getVerifyUserResponse().isSetFailure())
				throw new ConfigurationException(serviceConfiguration.getUrl(), this.userId, vur.getVerifyUserResponse().getFailure());
				
		}
		catch (Exception e)
		{
			// Any error from the call, including transport errors and a reply that is not a
			// VerifyUserResponseDocument (a ClassCastException), ends construction here.
			throw new ConfigurationException(serviceConfiguration.getUrl(), this.userId, e);
		}
    	// Only after a successful check is the read timeout set to the configured value, 360000 ms
    	// unless setTimeout changed it.
    	messageSender.setReadTimeout(serviceConfiguration.getTimeout());
    	try
		{
	    	// Called again after the timeout change, with the same unchecked wrapping of failures
	    	// as the first call.
	    	messageSender.afterPropertiesSet();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}



	public String getUrl()
	{
		// Returns the URL taken from the configuration in the constructor.
		return this.wsTemplate.getDefaultUri();
	}

	public String getUserId()
	{
		return this.userId;
	}



	public ItemsExistResponseDocument itemsExist(ItemsExistRequestDocument request)
	{
		// Like every call below, sends the request to the default URI and casts the unmarshalled
		// reply; a reply of another document type raises ClassCastException, and exceptions from
		// the template reach the caller unwrapped.
		return (ItemsExistResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public VerifyUserResponseDocument verifyUser(VerifyUserRequestDocument request)
	{
		// Unlike the constructor's check, a failure element in the reply is handed back to the
		// caller rather than turned into an exception.
		return (VerifyUserResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public LockResponseDocument requestLock(LockRequestDocument request)
	{
		return (LockResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public ReleaseLockResponseDocument releaseLock(ReleaseLockRequestDocument request)
	{
		return (ReleaseLockResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public ViewLockResponseDocument getLock(ViewLockRequestDocument request)
	{
		return (ViewLockResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public ViewLocksResponseDocument getAllLocks(ViewLocksRequestDocument request)
	{
		return (ViewLocksResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public VerifyLocksResponseDocument verifyLocks(VerifyLocksRequestDocument request)
	{
		return (VerifyLocksResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public GetCatalogResponseDocument getCatalog(GetCatalogRequestDocument request)
	{
		return (GetCatalogResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public GetPlansResponseDocument getPlans(GetPlansRequestDocument request)
	{
		return (GetPlansResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public GetDefinitionsResponseDocument getDefinitions(GetDefinitionsRequestDocument request)
	{
		return (GetDefinitionsResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public GetStudiesResponseDocument getStudies(GetStudiesRequestDocument request)
	{
		return (GetStudiesResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public GetItemsResponseDocument getItems(GetItemsRequestDocument request)
	{
		return (GetItemsResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

	public CommitChangesResponseDocument commitChanges(CommitChangesRequestDocument request)
	{
		return (CommitChangesResponseDocument) this.wsTemplate.marshalSendAndReceive(request);
	}

}
