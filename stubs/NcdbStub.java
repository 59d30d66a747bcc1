/*
 * NcdbStub - a small stand-in for NCDB, the central card order service, which cannot be had here.
 * It is not NCDB: it serves only the REST calls that CardOrderDaoImpl makes, on the card orders and
 * card prints of a data file read at start (example: stubs/ncdb-data.xml), and keeps in memory what
 * is sent back to it. Uses the JDK only.
 *
 * Start: java stubs/NcdbStub.java PORT USER PASSWORD DATAFILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NcdbStub {

    private static final String BASE_PATH = "/rest/1.0/cardOrders";

    private final String authorization;

    private final Document data;

    private NcdbStub(String user, String password, File dataFile) throws Exception {
        this.authorization = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
    }

    public static void main(String[] args) throws Exception {
        NcdbStub stub = new NcdbStub(args[1], args[2], new File(args[3]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("NCDB stand-in listening on port " + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"NCDB\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            int base = path.indexOf(BASE_PATH);
            String rest = base < 0 ? "?" : path.substring(base + BASE_PATH.length()).replaceAll("/$", "");
            String[] parts = rest.split("/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && rest.isEmpty()) {
                send(exchange, findCardOrders(query));
            } else if (method.equals("GET") && parts.length == 2 && parts[1].equals("entries")) {
                send(exchange, findEntries(query));
            } else if (method.equals("GET") && parts.length == 3 && parts[2].equals("cardPrints")) {
                Element order = findOrder(parts[1]);
                if (order == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    send(exchange, findCardPrints(order));
                }
            } else if (method.equals("PUT") && parts.length == 4 && parts[2].equals("cardPrints")) {
                Element entry = findEntry(findOrder(parts[1]), parts[3]);
                if (entry == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    process(entry, DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(exchange.getRequestBody()).getDocumentElement());
                    exchange.sendResponseHeaders(204, -1);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Orders filtered by the query parameters states, readyDateFrom and processedDateFrom. */
    private Document findCardOrders(Map<String, String> query) throws Exception {
        Document answer = newAnswer("cardOrders");
        Element items = (Element) answer.getDocumentElement().getFirstChild();
        for (Element order : orders()) {
            String states = query.get("states");
            if (states != null && !("," + states + ",").contains("," + order.getAttribute("state") + ",")) continue;
            if (!isAtOrAfter(order.getAttribute("readyDate"), query.get("readyDateFrom"))) continue;
            if (!isAtOrAfter(order.getAttribute("processedDate"), query.get("processedDateFrom"))) continue;
            Element item = child(items, "cardOrder", null);
            child(item, "cardOrderId", order.getAttribute("cardOrderId"));
            child(item, "readyDate", order.getAttribute("readyDate"));
        }
        return answer;
    }

    /** Entries filtered by the query parameters processedOnFrom and wholeOrderProcessed. */
    private Document findEntries(Map<String, String> query) throws Exception {
        Document answer = newAnswer("cardOrderEntries");
        Element items = (Element) answer.getDocumentElement().getFirstChild();
        String whole = query.get("wholeOrderProcessed");
        for (Element order : orders()) {
            boolean orderProcessed = !order.getAttribute("processedDate").isEmpty();
            if (whole != null && Boolean.parseBoolean(whole) != orderProcessed) continue;
            for (Element entry : entries(order)) {
                if (!isAtOrAfter(entry.getAttribute("processedOn"), query.get("processedOnFrom"))) continue;
                child(child(items, "cardOrderEntry", null), "cardOrderEntryId", entryId(entry));
            }
        }
        return answer;
    }

    private Document findCardPrints(Element order) throws Exception {
        Document answer = newAnswer("cardPrints");
        Element items = (Element) answer.getDocumentElement().getFirstChild();
        for (Element entry : entries(order)) {
            Element cardPrint = (Element) answer.importNode(entry, true);
            child(cardPrint, "cardOrderId", order.getAttribute("cardOrderId"));
            items.appendChild(cardPrint);
        }
        return answer;
    }

    /** Stores the sent back result of an entry; the order is processed once all its entries are. */
    private void process(Element entry, Element cardPrint) {
        String now = Instant.now().toString();
        entry.setAttribute("processResult", text(cardPrint, "processResult"));
        entry.setAttribute("processMessage", text(cardPrint, "processMessage"));
        entry.setAttribute("processedOn", now);
        Element order = (Element) entry.getParentNode();
        for (Element other : entries(order)) {
            if (other.getAttribute("processedOn").isEmpty()) return;
        }
        order.setAttribute("state", "PROCESSED");
        order.setAttribute("processedDate", now);
    }

    private Element findOrder(String cardOrderId) {
        for (Element order : orders()) {
            if (order.getAttribute("cardOrderId").equals(cardOrderId)) return order;
        }
        return null;
    }

    private Element findEntry(Element order, String cardOrderEntryId) {
        if (order == null) return null;
        for (Element entry : entries(order)) {
            if (entryId(entry).equals(cardOrderEntryId)) return entry;
        }
        return null;
    }

    private List<Element> orders() {
        return elements(data.getDocumentElement(), "cardOrder");
    }

    private List<Element> entries(Element order) {
        return elements(order, "cardPrint");
    }

    private static String entryId(Element entry) {
        return text(entry, "cardOrderEntryId");
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /** True when no border is given, or the date is given and not before the border. */
    private static boolean isAtOrAfter(String date, String border) {
        if (border == null) return true;
        return !date.isEmpty() && !Instant.parse(date).isBefore(Instant.parse(border));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** An answer document: the root element with its (always present) items wrapper. */
    private static Document newAnswer(String rootName) throws Exception {
        Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = answer.createElement(rootName);
        answer.appendChild(root);
        root.appendChild(answer.createElement("items"));
        return answer;
    }

    private static Element child(Element parent, String name, String text) {
        Element element = parent.getOwnerDocument().createElement(name);
        if (text != null) element.setTextContent(text);
        parent.appendChild(element);
        return element;
    }

    private static void send(HttpExchange exchange, Document answer) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(body));
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream out = exchange.getResponseBody()) {
            body.writeTo(out);
        }
    }
}
