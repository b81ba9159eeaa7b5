// Stand-in for the CarLog app's web service (/carloginteraction), for local runs and tests only.
// It is NOT the real service: data lives in memory, it listens on 127.0.0.1 only, and it was
// written from the app's own callers (webio/*, UserProfileActivity, InternetStatisticsActivity).
// Run: java stubs/server/com/braderio/carlog/stubs/server/CarLogServer.java <port>   (port 0 picks a free port)
package com.braderio.carlog.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CarLogServer {

    private static final String PATH = "/carloginteraction";
    private static final String INTERNAL_ERROR = "internalerror";
    // US gallon in litres / mile in km, as in Utils: l/100km = MPG_TO_L100KM / mpg
    private static final double MPG_TO_L100KM = 100 * 3.78541 / 1.60934;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private static class Account {
        String name, password, make, model, year, country;
        String lastExport;
        List<Fuel> fuel = new ArrayList<>();
        List<Maint> maint = new ArrayList<>();
    }

    private static class Fuel {
        Double quantity, totalPrice, unitPrice, previousMileage, mileage, consumption;
        Integer units;
        Long date;
    }

    private static class Maint {
        String subject, place;
        Double totalPrice, laborPrice;
        Integer category;
        Long date;
        List<String[]> parts = new ArrayList<>();
    }

    private static class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException {
        CarLogServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("CarLogServer listening on http://127.0.0.1:" + s.getPort() + PATH);
    }

    public static CarLogServer start(int port) throws IOException {
        CarLogServer s = new CarLogServer();
        byte[] loopback = {127, 0, 0, 1};
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(loopback), port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String getExportOf(String userName) {
        Account a = accounts.get(userName);
        return a == null ? null : a.lastExport;
    }

    /** make:model:year:country of the account, null when there is none. */
    public synchronized String getCarOf(String userName) {
        Account a = accounts.get(userName);
        return a == null ? null : String.join(":", a.make, a.model, a.year, a.country);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String query = ex.getRequestURI().getRawQuery();
            if (!PATH.equals(ex.getRequestURI().getPath()) || query == null) {
                throw new BadRequest("unknown request");
            }
            if (query.equals("exchange=do") && method.equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                reply(ex, 200, "text/plain", exchange(header(ex, "userData"), body));
            } else if (!method.equals("GET")) {
                throw new BadRequest("unknown request");
            } else if (query.equals("checkuser=do")) {
                reply(ex, 200, "text/plain", checkUser(header(ex, "checkUser")));
            } else if (query.equals("register=do")) {
                reply(ex, 200, "text/plain", register(header(ex, "registrationData")));
            } else if (query.equals("changeregistration=do")) {
                reply(ex, 200, "text/plain",
                        changeRegistration(header(ex, "registrationData"), header(ex, "userData")));
            } else if (query.equals("inetstats=do")) {
                reply(ex, 200, "application/xml",
                        internetStatistics(header(ex, "carData"), header(ex, "userData")));
            } else {
                throw new BadRequest("unknown request");
            }
        } catch (BadRequest | RuntimeException e) {
            reply(ex, 400, "text/plain", INTERNAL_ERROR + "\n" + e.getMessage());
        }
    }

    private static String header(HttpExchange ex, String name) throws BadRequest {
        String value = ex.getRequestHeaders().getFirst(name);
        if (value == null) {
            throw new BadRequest("missing header " + name);
        }
        try {
            return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new BadRequest("header " + name + " is not base64");
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = (text.endsWith("\n") ? text : text + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** user:password; the password may hold ':'. */
    private static String[] userAndPassword(String value) throws BadRequest {
        String[] parts = value.split(":", 2);
        if (parts.length != 2) {
            throw new BadRequest("expected user:password");
        }
        return parts;
    }

    /** user:password:make:model:year:country; only the password may hold ':'. */
    private static String[] registration(String value) throws BadRequest {
        String[] p = value.split(":", -1);
        int n = p.length;
        if (n < 6) {
            throw new BadRequest("expected user:password:make:model:year:country");
        }
        String password = String.join(":", java.util.Arrays.copyOfRange(p, 1, n - 4));
        return new String[] {p[0], password, p[n - 4], p[n - 3], p[n - 2], p[n - 1]};
    }

    private Account find(String[] userPassword) {
        Account a = accounts.get(userPassword[0]);
        return a != null && a.password.equals(userPassword[1]) ? a : null;
    }

    private synchronized String checkUser(String value) throws BadRequest {
        return find(userAndPassword(value)) != null ? "registered" : "notfound";
    }

    private synchronized String register(String value) throws BadRequest {
        String[] r = registration(value);
        Account a = accounts.get(r[0]);
        if (a != null) {
            return a.password.equals(r[1]) ? "found" : "userexists";
        }
        a = new Account();
        fill(a, r);
        accounts.put(a.name, a);
        return "registered";
    }

    private synchronized String changeRegistration(String newValue, String oldValue) throws BadRequest {
        String[] r = registration(newValue);
        Account a = find(userAndPassword(oldValue));
        if (a == null) {
            return "notfound";
        }
        Account holder = accounts.get(r[0]);
        if (holder != null && holder != a) {
            return "userexists";
        }
        accounts.remove(a.name);
        fill(a, r);
        accounts.put(a.name, a);
        return "changed";
    }

    private static void fill(Account a, String[] r) {
        a.name = r[0];
        a.password = r[1];
        a.make = r[2];
        a.model = r[3];
        a.year = r[4];
        a.country = r[5];
    }

    private String exchange(String userValue, byte[] body) throws BadRequest {
        String[] up = userAndPassword(userValue);
        synchronized (this) {
            if (find(up) == null) {
                return "usernotfound";
            }
        }
        Document doc = parse(body);
        List<Fuel> fuel = new ArrayList<>();
        for (Element e : elements(doc, "FuelConsumptionEntity")) {
            Fuel f = new Fuel();
            f.quantity = number(e, "quantity");
            f.totalPrice = number(e, "totalPrice");
            f.unitPrice = number(e, "unitPrice");
            f.previousMileage = number(e, "previousMileage");
            f.mileage = number(e, "mileage");
            f.consumption = number(e, "consumption");
            Double units = number(e, "consumptionUnits");
            f.units = units == null ? null : units.intValue();
            f.date = millis(e);
            fuel.add(f);
        }
        List<Maint> maint = new ArrayList<>();
        for (Element e : elements(doc, "MaintenanceRecordEntity")) {
            Maint m = new Maint();
            m.subject = text(e, "subject");
            m.totalPrice = number(e, "totalPrice");
            m.laborPrice = number(e, "laborPrice");
            Double category = number(e, "category");
            m.category = category == null ? null : category.intValue();
            m.place = text(e, "place");
            m.date = millis(e);
            Element parts = child(e, "partsList");
            if (parts != null) {
                for (Node n = parts.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element && "Part".equals(n.getNodeName())) {
                        m.parts.add(new String[] {text((Element) n, "partName"), text((Element) n, "partPrice")});
                    }
                }
            }
            maint.add(m);
        }
        synchronized (this) {
            Account a = find(up);
            if (a == null) {
                return "usernotfound";
            }
            a.fuel = fuel;
            a.maint = maint;
            a.lastExport = new String(body, StandardCharsets.UTF_8);
        }
        return "exchangecomplete";
    }

    private static Document parse(byte[] body) throws BadRequest {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            if (!"CarLogDataExport".equals(doc.getDocumentElement().getNodeName())) {
                throw new BadRequest("root element is not CarLogDataExport");
            }
            return doc;
        } catch (BadRequest e) {
            throw e;
        } catch (Exception e) {
            throw new BadRequest("export XML not readable: " + e.getMessage());
        }
    }

    private static List<Element> elements(Document doc, String name) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /** Direct child only: Part elements have their own id and partPrice. */
    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Text of a child, null when absent, empty or "null" (the exporter's String.valueOf(null)). */
    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        String t = e == null ? null : e.getTextContent().trim();
        return t == null || t.isEmpty() || t.equals("null") ? null : t;
    }

    private static Double number(Element parent, String name) throws BadRequest {
        String t = text(parent, name);
        try {
            return t == null ? null : Double.valueOf(t);
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " is not a number: " + t);
        }
    }

    private static Long millis(Element parent) throws BadRequest {
        Double d = number(parent, "date");
        return d == null ? null : d.longValue();
    }

    private synchronized String internetStatistics(String carValue, String userValue) throws BadRequest {
        String[] car = carValue.split(":", 2);
        if (car.length != 2) {
            throw new BadRequest("expected make:model");
        }
        Account asking = find(userAndPassword(userValue));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<InternetStatistics>\n");
        if (asking == null) {
            el(xml, "error", "usernotfound");
            return xml.append("</InternetStatistics>\n").toString();
        }
        List<Account> owners = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (car[0].equals(a.make) && car[1].equals(a.model)) {
                owners.add(a);
            }
        }

        // Average consumption in l/100km; mpg records are converted first.
        double sum = 0;
        int count = 0;
        Set<Account> cars = new HashSet<>();
        for (Account a : owners) {
            for (Fuel f : a.fuel) {
                if (f.consumption != null && f.consumption > 0) {
                    sum += Integer.valueOf(1).equals(f.units) ? MPG_TO_L100KM / f.consumption : f.consumption;
                    count++;
                    cars.add(a);
                }
            }
        }
        xml.append("<averageConsumption>\n");
        if (count == 0) {
            el(xml, "error", "data_found_error");
        } else {
            el(xml, "averageConsumption", round(sum / count));
            el(xml, "numberOfCars", String.valueOf(cars.size()));
            el(xml, "numberOfConsumptions", String.valueOf(count));
        }
        xml.append("</averageConsumption>\n");

        // Maintenance: per (year, month) average total cost, and the other users' records.
        TreeMap<Integer, double[]> months = new TreeMap<>();
        StringBuilder others = new StringBuilder();
        for (Account a : owners) {
            for (Maint m : a.maint) {
                if (m.date != null && m.totalPrice != null) {
                    ZonedDateTime d = Instant.ofEpochMilli(m.date).atZone(ZoneId.systemDefault());
                    double[] s = months.computeIfAbsent(d.getYear() * 100 + d.getMonthValue(), k -> new double[2]);
                    s[0] += m.totalPrice;
                    s[1]++;
                }
                if (a != asking) {
                    others.append("<maintenanceOtherUser>");
                    el(others, "subject", m.subject);
                    el(others, "totalCost", m.totalPrice == null ? null : round(m.totalPrice));
                    others.append("</maintenanceOtherUser>\n");
                }
            }
        }
        xml.append("<maintenance>\n");
        if (!months.isEmpty()) {
            xml.append("<maintenanceAverages>\n");
            for (Map.Entry<Integer, double[]> e : months.entrySet()) {
                xml.append("<maintenanceAverage>");
                el(xml, "month", String.valueOf(e.getKey() % 100));
                el(xml, "year", String.valueOf(e.getKey() / 100));
                el(xml, "averageTotalCost", round(e.getValue()[0] / e.getValue()[1]));
                el(xml, "numOfRecords", String.valueOf((int) e.getValue()[1]));
                xml.append("</maintenanceAverage>\n");
            }
            xml.append("</maintenanceAverages>\n");
        }
        if (others.length() > 0) {
            xml.append("<maintenanceOtherUsers>\n").append(others).append("</maintenanceOtherUsers>\n");
        }
        xml.append("</maintenance>\n");
        return xml.append("</InternetStatistics>\n").toString();
    }

    /** Two decimals, dot, no trailing zeros: 7.5, 120.25, 80. */
    private static String round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static void el(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
