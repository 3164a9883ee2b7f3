package dmpclient.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.xmlbeans.XmlObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.priledor.dmp.ws.client.SimpleClient;
import org.priledor.dmp.xml.xmlbeans.services.GetPlansRequestDocument;
import org.priledor.dmp.xml.xmlbeans.services.GetPlansResponseDocument;

/** The small SOAP test client against the stand-in server. */
public class SimpleClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DmpServer server;

    @Before
    public void startServer() throws Exception {
        server = new DmpServer(TestData.fill(folder.newFolder("data")), 0, Arrays.asList("test_user"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void verifiesTestUserAndAnswersAnyRequest() {
        SimpleClient client = new SimpleClient(server.getUrl());
        GetPlansRequestDocument request = GetPlansRequestDocument.Factory.newInstance();
        request.addNewGetPlansRequest().addNewUser().setId("test_user");

        XmlObject response = client.testMessage(request);

        assertTrue(response instanceof GetPlansResponseDocument);
        assertEquals(TestData.PLAN,
                ((GetPlansResponseDocument) response).getGetPlansResponse().getReportArray(0).getId());
    }
}
