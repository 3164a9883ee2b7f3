// Stand-in for the DMP web service, which cannot be had: SOAP 1.1 over HTTP on the loopback
// address, answering the 13 operations of the DMP web service client from a data folder.
package dmpclient.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers SOAP 1.1 requests (text/xml, any SOAPAction) posted to {@link #getUrl()}. The body's
 * payload is read as an XmlBeans request document and answered by {@link DmpServices}; a request
 * it cannot answer gets a SOAP fault with HTTP status 500.
 * <p>
 * Settings (a properties file or key=value arguments to {@link #main}): {@code dataFolder} (the
 * folder with plans/, definitions/ and studies/, required), {@code port} (0, the default, takes a
 * free port) and {@code users} (comma separated ids, default {@code test_user}).
 */
public class DmpServer {

    /** The path the service answers on. */
    public static final String PATH = "/dmp";

    private final DataFolder data;
    private final DmpServices services;
    private final int port;
    private HttpServer http;

    /** A server on the given port (0 for a free one) for the given users, not yet started. */
    public DmpServer(File dataFolder, int port, Collection<String> users) {
        this.data = new DataFolder(dataFolder);
        this.services = new DmpServices(data, users);
        this.port = port;
    }

    /** A server from the settings {@code dataFolder}, {@code port} and {@code users}, not yet started. */
    public DmpServer(Properties settings) {
        this(dataFolder(settings), Integer.parseInt(settings.getProperty("port", "0").trim()),
                Arrays.asList(settings.getProperty("users", "test_user").trim().split("\\s*,\\s*")));
    }

    private static File dataFolder(Properties settings) {
        String dataFolder = settings.getProperty("dataFolder");
        if (dataFolder == null || dataFolder.trim().isEmpty()) {
            throw new IllegalArgumentException("The setting dataFolder is missing.");
        }
        return new File(dataFolder.trim());
    }

    /** Binds the loopback address and starts answering. */
    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    /** Stops answering and frees the port. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The service's URL, e.g. http://127.0.0.1:PORT/dmp; only while started. */
    public synchronized String getUrl() {
        if (http == null) {
            throw new IllegalStateException("The server is not started.");
        }
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
    }

    /** The data folder the documents are kept in. */
    public File getDataFolder() {
        return data.getRoot();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            MessageFactory soap = MessageFactory.newInstance(SOAPConstants.SOAP_1_1_PROTOCOL);
            SOAPMessage answer;
            int status = 200;
            try {
                MimeHeaders headers = new MimeHeaders();
                for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                    for (String value : header.getValue()) {
                        headers.addHeader(header.getKey(), value);
                    }
                }
                SOAPMessage request = soap.createMessage(headers, exchange.getRequestBody());
                XmlObject payload = XmlObject.Factory.parse(text(firstElement(request.getSOAPBody())));
                XmlObject response = services.answer(payload);
                answer = soap.createMessage();
                answer.getSOAPBody().addDocument(dom(response));
            } catch (Exception e) {
                status = 500;
                answer = soap.createMessage();
                answer.getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server"),
                        String.valueOf(e));
            }
            answer.saveChanges();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            answer.writeTo(bytes);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        } catch (SOAPException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("The SOAP body is empty.");
    }

    /**
     * The payload as text: XmlBeans parses text into the typed request document, where parsing
     * the DOM node directly would give an untyped one.
     */
    private static String text(Element element) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter text = new StringWriter();
        transformer.transform(new DOMSource(element), new StreamResult(text));
        return text.toString();
    }

    private static Document dom(XmlObject document) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(document.xmlText())));
    }

    /**
     * Starts a server and prints its URL. Each argument is a settings file or a key=value
     * setting; later ones win. Example: {@code dataFolder=/tmp/dmp-data port=8080 users=test_user,alice}.
     */
    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        for (String arg : args) {
            int equals = arg.indexOf('=');
            if (equals > 0) {
                settings.setProperty(arg.substring(0, equals), arg.substring(equals + 1));
            } else {
                try (Reader reader = new FileReader(arg)) {
                    settings.load(reader);
                }
            }
        }
        if (!settings.containsKey("dataFolder")) {
            System.err.println("Usage: DmpServer [SETTINGS_FILE] [dataFolder=FOLDER] [port=PORT]"
                    + " [users=ID,ID]  (port 0 takes a free port; users default to test_user)");
            System.exit(2);
        }
        DmpServer server = new DmpServer(settings);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.getUrl());
    }
}
