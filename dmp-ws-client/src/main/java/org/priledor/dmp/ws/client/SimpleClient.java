/*
 * Builds a Spring Web Services client that sends XMLBeans documents over HTTP. The constructor
 * wires one marshaller and message sender into the template, then sends a verify-user probe for
 * "test_user" with a 10-second read timeout. It fails construction on any error or failure
 * element, and only then switches the sender to the requested timeout. testMessage sends later
 * requests through the same template.
 */
package org.priledor.dmp.ws.client;

import org.apache.xmlbeans.XmlObject;
import org.priledor.store.xml.xmlbeans.services.VerifyUserRequestDocument;
import org.priledor.store.xml.xmlbeans.services.VerifyUserResponseDocument;
import org.priledor.store.xml.xmlbeans.user.UserType;
import org.springframework.oxm.xmlbeans.XmlBeansMarshaller;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.transport.http.CommonsHttpMessageSender;

public class SimpleClient {
    private final XmlBeansMarshaller xbm;
    private final WebServiceTemplate wsTemplate;

    public SimpleClient(final String url) {
        // Default read timeout is 30,000 milliseconds, the unit setReadTimeout takes.
        this(url, 30 * 1000);
    }

    public SimpleClient(final String url, final int timeout) {
        xbm = new XmlBeansMarshaller();

        wsTemplate = new WebServiceTemplate();
        wsTemplate.setDefaultUri(url);

        CommonsHttpMessageSender messageSender = new CommonsHttpMessageSender();
        // The probe always uses this fixed 10 seconds, whatever timeout was passed.
        messageSender.setReadTimeout(10 * 1000);
        messageSender.setAcceptGzipEncoding(true);
        wsTemplate.setMessageSender(messageSender);

        wsTemplate.setMarshaller(xbm);
        wsTemplate.setUnmarshaller(xbm);

        // do a simple test call
        try {
            // Initializes the sender with the settings above before the probe goes out.
            messageSender.afterPropertiesSet();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        try {
            VerifyUserRequestDocument testRequest = VerifyUserRequestDocument.Factory.newInstance();
            UserType user = testRequest.addNewVerifyUserRequest().addNewUser();
            user.setId("test_user");
            VerifyUserResponseDocument testResponse = (VerifyUserResponseDocument) wsTemplate.marshalSendAndReceive(testRequest);
            if (testResponse.getVerifyUserResponse().isSetFailure()) {
                // This exception is caught below and wrapped a second time.
                throw new RuntimeException(testResponse.getVerifyUserResponse().getFailure());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // then set requested timeout and reinitialize the sender
        messageSender.setReadTimeout(timeout);
        try {
            // Re-runs initialization so the new timeout applies to later calls.
            messageSender.afterPropertiesSet();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public XmlObject testMessage(XmlObject request) {
        return (XmlObject) wsTemplate.marshalSendAndReceive(request);
    }
}
