package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's backend, which can't be had here: a small server on this machine that
 * does the real work on the small data in resources/backend. Over HTTP it serves the remote
 * config (/config), the app's API (/api/...), the bus operator's search form (/form), web pages
 * and PNG images; over HTTPS, with the self-signed keystore.p12 beside it, the shopping API.
 * Every reply is computed from the request and the data; what users save is kept in memory.
 * Run: java backend.BackendServer [httpPort] [httpsPort] (0, the default, takes free ports).
 */
public class BackendServer {

    public static final String KEYSTORE = "stubs/server/keystore.p12";
    public static final String KEYSTORE_PASSWORD = "changeit";
    private static final int REVIEWS_PER_PAGE = 5;
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private final HttpServer http;
    private final HttpsServer https;
    private final Map<String, JsonObject> stations = new LinkedHashMap<>();
    private final Map<String, JsonObject> places = new LinkedHashMap<>();
    private final JsonObject top;
    private final JsonObject timetable;
    private final JsonObject helplines;
    private final JsonObject shopping;
    private final Map<Long, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, Long> signIns = new HashMap<>();
    private final Set<String> follows = new LinkedHashSet<>();
    private final List<JsonObject> reviews = new ArrayList<>();
    private final List<JsonObject> views = new ArrayList<>();
    private final List<JsonObject> webViewLogs = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject configChanges = new JsonObject();
    private long nextReviewId = 1;

    private BackendServer(int httpPort, int httpsPort) throws Exception {
        JsonObject data = load("stations.json");
        for (JsonElement e : data.getAsJsonArray("stations")) stations.put(str(e, "busStopId"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("places")) places.put(str(e, "placeId"), e.getAsJsonObject());
        top = data.getAsJsonObject("top");
        timetable = load("timetable.json");
        helplines = load("helplines.json");
        shopping = load("shopping.json");
        JsonObject people = load("people.json");
        for (JsonElement e : people.getAsJsonArray("customers")) customers.put(e.getAsJsonObject().get("customerId").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : people.getAsJsonArray("follows")) follows.add(e.getAsJsonArray().get(0).getAsLong() + ">" + e.getAsJsonArray().get(1).getAsLong());
        for (JsonElement e : people.getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            review.addProperty("id", nextReviewId++);
            reviews.add(review);
        }

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handleHttps);
        https.start();
    }

    public static BackendServer start(int httpPort, int httpsPort) throws Exception {
        return new BackendServer(httpPort, httpsPort);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("remote config: " + server.configUrl());
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsBase() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    public String configUrl() {
        return httpBase() + "/config";
    }

    /** Changes what the remote config serves for a key (the console's part). */
    public void setConfig(String key, Object value) {
        configChanges.add(key, new Gson().toJsonTree(value));
    }

    /** The web-view logs received, oldest first. */
    public List<JsonObject> webViewLogs() {
        return new ArrayList<>(webViewLogs);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static JsonObject load(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- plumbing

    /** An error reply: the status and a message for the app to show. */
    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static String str(JsonElement object, String key) {
        JsonElement e = object.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        if (body.trim().isEmpty()) throw new ApiError(400, "Empty request");
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // one request a connection: no idle connections for a client to reuse after they closed
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    /** One server's routes; an ApiError becomes its status and message, any other failure a 500. */
    private interface Routes {
        void serve(HttpExchange exchange, String path) throws IOException;
    }

    private static void handle(HttpExchange exchange, Routes routes) throws IOException {
        try {
            routes.serve(exchange, exchange.getRequestURI().getRawPath());
        } catch (ApiError e) {
            sendJson(exchange, e.status, message(e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, message("Server error: " + e));
        }
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        handle(exchange, (ex, path) -> {
            if (path.equals("/config")) {
                sendJson(ex, 200, config());
            } else if (path.startsWith("/api/")) {
                sendJson(ex, 200, api(ex, path.substring("/api/".length())));
            } else if (path.equals("/form") && ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "text/html; charset=utf-8", searchForm(query(body(ex))).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private void handleHttps(HttpExchange exchange) throws IOException {
        handle(exchange, (ex, path) -> {
            if (path.equals("/mobileapi/v1/tabbedProducts")) {
                sendJson(ex, 200, tabbedProducts());
            } else if (path.startsWith("/mobileapi/v1/products/")) {
                sendJson(ex, 200, tabProducts(path.substring("/mobileapi/v1/products/".length()), query(ex.getRequestURI().getRawQuery())));
            } else if (path.equals("/api/v1.0/logs/web-view-urls") && ex.getRequestMethod().equals("POST")) {
                webViewLogs.add(jsonBody(ex));
                sendJson(ex, 200, message("Logged " + webViewLogs.size()));
            } else {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    // ---- remote config, pages, images

    private JsonObject config() {
        JsonObject c = new JsonObject();
        c.addProperty("api_base_url", httpBase() + "/api/");
        c.addProperty("contact_email", "support@" + "127.0.0.1");
        c.addProperty("data_access_point", "EXTERNAL");
        c.addProperty("data_access_url", httpBase() + "/form");
        c.addProperty("data_access_url_host", "127.0.0.1:" + http.getAddress().getPort());
        c.addProperty("data_access_url_origin", httpBase());
        c.addProperty("data_access_url_referer", httpBase() + "/search");
        c.addProperty("menu_promotion_link", httpBase() + "/sites/tour-packages");
        c.addProperty("amazon_open_outside", false);
        c.addProperty("server_under_maintenance", false);
        c.addProperty("show_rating_dialog", true);
        c.addProperty("show_ticket_booking_option", true);
        c.addProperty("app_update", "");
        c.addProperty("app_migrate", false);
        for (Map.Entry<String, JsonElement> change : configChanges.entrySet()) c.add(change.getKey(), change.getValue());
        return c;
    }

    private static String page(String path) {
        String title = path.substring(path.lastIndexOf('/') + 1).replace('-', ' ');
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    /** A small PNG of one colour, taken from the image's name. */
    private static byte[] png(String path) throws IOException {
        int rgb = path.hashCode() & 0xFFFFFF;
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[4096];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private String image(String name) {
        return httpBase() + "/images/" + name + ".png";
    }

    // ---- the API

    private JsonElement api(HttpExchange exchange, String node) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = node.split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        switch (node.contains("/") ? parts[0] + "/" + parts[1] : node) {
            case "storefront":
                return storeFront();
            case "helplines":
                return helplines;
            case "stops/search":
                return searchStops(query.get("q"));
            case "buses":
                return buses(jsonBody(exchange));
            case "routes":
                return routes(query);
            case "authorize":
                return authorize(jsonBody(exchange));
            case "stations/by-name":
                return stationByName(decode(node.substring("stations/by-name/".length())));
            case "stations/reviews":
            case "places/reviews":
                String kind = parts[0].equals("stations") ? "station" : "place";
                if (post) return saveReview(kind, jsonBody(exchange));
                return ratingAndReviews(kind, parts[2], "null".equals(parts[3]) ? null : parts[3], Integer.parseInt(parts[4]));
            case "stations/views":
            case "places/views":
                return recordView(parts[0].equals("stations") ? "station" : "place", jsonBody(exchange));
            case "customers/recent":
                return recentlyViewed(customerByToken(parts[2]));
            case "customers/followers":
                return followers(customerByToken(parts[2]), query);
            case "customers/action":
                return followAction(jsonBody(exchange));
            default:
                if (parts[0].equals("customers") && parts.length == 2) {
                    return customerDetails(customerByToken(parts[1]), query.get("include"));
                }
                throw new ApiError(404, "Unknown API node " + node);
        }
    }

    private JsonObject storeFront() {
        JsonObject json = new JsonObject();
        JsonArray stationList = new JsonArray();
        for (JsonElement id : top.getAsJsonArray("stations")) stationList.add(station(stations.get(id.getAsString())));
        JsonArray placeList = new JsonArray();
        for (JsonElement id : top.getAsJsonArray("places")) placeList.add(place(places.get(id.getAsString())));
        json.add("stationList", stationList);
        json.add("placeList", placeList);
        json.addProperty("showDTashion", true);
        json.addProperty("dtashionProductsBasePath", httpsBase());
        return json;
    }

    private JsonObject images(String name) {
        JsonObject image = new JsonObject();
        image.addProperty("imageSmall", image(name));
        image.addProperty("imageZoom", image(name + "-zoom"));
        image.addProperty("isThumb", true);
        return image;
    }

    private JsonObject station(JsonObject raw) {
        JsonObject json = new JsonObject();
        String id = str(raw, "busStopId");
        json.addProperty("busStopId", id);
        json.addProperty("busStopTitle", str(raw, "busStopTitle"));
        json.addProperty("description", str(raw, "description"));
        JsonArray images = new JsonArray();
        images.add(images(str(raw, "image")));
        json.add("images", images);
        JsonArray placeList = new JsonArray();
        for (JsonElement p : raw.getAsJsonArray("places")) placeList.add(place(places.get(p.getAsString())));
        json.add("places", placeList);
        addTotals(json, "station", id);
        return json;
    }

    private JsonObject place(JsonObject raw) {
        JsonObject json = raw.deepCopy();
        json.remove("image");
        json.addProperty("website", httpBase() + str(raw, "website"));
        JsonArray images = new JsonArray();
        images.add(images(str(raw, "image")));
        json.add("images", images);
        addTotals(json, "place", str(raw, "placeId"));
        return json;
    }

    private void addTotals(JsonObject json, String kind, String id) {
        List<JsonObject> list = reviewsOf(kind, id);
        json.addProperty("noOfReviews", list.size());
        json.addProperty("avgRating", average(list, "overallRating"));
    }

    private static double average(List<JsonObject> list, String key) {
        if (list.isEmpty()) return 0;
        double sum = 0;
        for (JsonObject r : list) sum += num(r, key);
        return Math.round(sum / list.size() * 10) / 10.0;
    }

    private JsonObject searchStops(String text) {
        JsonArray list = new JsonArray();
        String q = text == null ? "" : text.trim().toLowerCase(Locale.US);
        for (JsonObject s : stations.values()) {
            if (!q.isEmpty() && (str(s, "busStopTitle").toLowerCase(Locale.US).contains(q) || str(s, "busStopCode").equalsIgnoreCase(q))) {
                list.add(busStop(s));
            }
        }
        JsonObject json = new JsonObject();
        json.add("busStops", list);
        return json;
    }

    private static JsonObject busStop(JsonObject s) {
        JsonObject stop = new JsonObject();
        stop.addProperty("id", s.get("id").getAsInt());
        stop.addProperty("busStopTitle", str(s, "busStopTitle"));
        stop.addProperty("busStopCode", str(s, "busStopCode"));
        stop.addProperty("busStopStatus", true);
        return stop;
    }

    private JsonObject stationByName(String name) {
        for (JsonObject s : stations.values()) {
            if (str(s, "busStopTitle").equalsIgnoreCase(name)) return station(s);
        }
        throw new ApiError(404, "No bus stop named " + name);
    }

    private JsonObject stationByCode(String code) {
        for (JsonObject s : stations.values()) {
            if (str(s, "busStopCode").equalsIgnoreCase(code)) return s;
        }
        throw new ApiError(404, "No bus stop with code " + code);
    }

    // ---- buses

    /** A trip that runs from one stop to the other: the trip and the two stops' indexes. */
    private static class Leg {
        JsonObject trip;
        int from, to;
    }

    private List<Leg> legs(String fromCode, String toCode) {
        List<Leg> legs = new ArrayList<>();
        for (JsonElement t : timetable.getAsJsonArray("trips")) {
            JsonArray stops = t.getAsJsonObject().getAsJsonArray("stops");
            int from = -1, to = -1;
            for (int i = 0; i < stops.size(); i++) {
                String code = str(stops.get(i), "code");
                if (code.equalsIgnoreCase(fromCode)) from = i;
                if (code.equalsIgnoreCase(toCode)) to = i;
            }
            if (from >= 0 && to > from) {
                Leg leg = new Leg();
                leg.trip = t.getAsJsonObject();
                leg.from = from;
                leg.to = to;
                legs.add(leg);
            }
        }
        legs.sort((a, b) -> stopTime(a, a.from).compareTo(stopTime(b, b.from)));
        return legs;
    }

    private static JsonObject stop(Leg leg, int index) {
        return leg.trip.getAsJsonArray("stops").get(index).getAsJsonObject();
    }

    private String stopTitle(Leg leg, int index) {
        return str(stationByCode(str(stop(leg, index), "code")), "busStopTitle");
    }

    private static String stopTime(Leg leg, int index) {
        return str(stop(leg, index), "time");
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** Minutes from the first stop to the given one, across midnight. */
    private static int elapsed(Leg leg, int index) {
        int total = 0;
        for (int i = 1; i <= index; i++) {
            total += (minutes(stopTime(leg, i)) - minutes(stopTime(leg, i - 1)) + 24 * 60) % (24 * 60);
        }
        return total;
    }

    private int km(Leg leg) {
        return stop(leg, leg.to).get("km").getAsInt() - stop(leg, leg.from).get("km").getAsInt();
    }

    private long fare(Leg leg) {
        return Math.round(km(leg) * timetable.get("farePerKm").getAsDouble());
    }

    private static String duration(Leg leg) {
        int m = elapsed(leg, leg.to) - elapsed(leg, leg.from);
        return m / 60 + ":" + String.format(Locale.US, "%02d", m % 60);
    }

    private JsonObject buses(JsonObject request) {
        String date = str(request, "journeyDate");
        if (date == null) throw new ApiError(400, "No journey date");
        JsonArray list = new JsonArray();
        for (Leg leg : legs(str(request, "busStopFromCode"), str(request, "busStopToCode"))) {
            JsonObject bus = new JsonObject();
            bus.addProperty("busTypeName", str(leg.trip, "busType"));
            bus.addProperty("tripCodeNo", str(leg.trip, "tripCode"));
            bus.addProperty("departureTimeOrigin", stopTime(leg, leg.from));
            bus.addProperty("fromStopName", stopTitle(leg, leg.from));
            bus.addProperty("tillStopName", stopTitle(leg, leg.to));
            bus.addProperty("adultFare", String.valueOf(fare(leg)));
            bus.addProperty("childFare", String.valueOf(fare(leg) / 2));
            bus.addProperty("totalKM", String.valueOf(km(leg)));
            bus.addProperty("seatAvailable", String.valueOf(leg.trip.get("seats").getAsInt()));
            bus.addProperty("routeNo", str(leg.trip, "routeNo"));
            bus.addProperty("journeyDate", date);
            bus.addProperty("journeyHours", duration(leg));
            bus.addProperty("corporation", "GSRTC");
            bus.addProperty("url", httpBase() + "/trips/" + str(leg.trip, "tripCode") + "?date=" + date);
            bus.add("routeList", new JsonArray());
            list.add(bus);
        }
        JsonObject json = new JsonObject();
        json.add("busDetailList", list);
        return json;
    }

    private JsonObject routes(Map<String, String> query) {
        String tripCode = query.get("trip_code");
        String url = query.getOrDefault("url", "");
        String date = url.contains("date=") ? url.substring(url.indexOf("date=") + 5) : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        for (Leg leg : legs(query.get("from_code"), query.get("to_code"))) {
            if (!str(leg.trip, "tripCode").equals(tripCode)) continue;
            JsonObject json = new JsonObject();
            json.addProperty("adultFare", String.valueOf(fare(leg)));
            json.addProperty("childFare", String.valueOf(fare(leg) / 2));
            json.addProperty("seatsAvailable", String.valueOf(leg.trip.get("seats").getAsInt()));
            json.addProperty("totalDistance", String.valueOf(km(leg)));
            json.addProperty("corporation", "GSRTC");
            JsonArray routeList = new JsonArray();
            int start = elapsed(leg, leg.from);
            for (int i = leg.from; i <= leg.to; i++) {
                String title = stopTitle(leg, i);
                JsonObject route = new JsonObject();
                route.addProperty("city", title);
                route.addProperty("landmark", title + " bus station");
                route.addProperty("departureTime", i == leg.to ? "-" : departure(date, stopTime(leg, leg.from), elapsed(leg, i) - start));
                routeList.add(route);
            }
            json.add("routeList", routeList);
            return json;
        }
        throw new ApiError(404, "No trip " + tripCode + " between these stops");
    }

    private static String departure(String date, String firstTime, int minutesLater) {
        try {
            SimpleDateFormat parse = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
            Date start = parse.parse(date + " " + firstTime);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date(start.getTime() + minutesLater * 60000L));
        } catch (Exception e) {
            throw new ApiError(400, "Bad journey date " + date);
        }
    }

    /** The bus operator's search form: its HTML reply, grouped by bus type. */
    private String searchForm(Map<String, String> form) {
        List<Leg> legs = legs(form.get("selectStartPlace"), form.get("selectEndPlace"));
        if (legs.isEmpty() || form.get("txtJourneyDate") == null) {
            return "<html><body><div class=\"error\">Oops! No direct buses found...</div></body></html>";
        }
        Map<String, List<Leg>> byType = new LinkedHashMap<>();
        for (Leg leg : legs) byType.computeIfAbsent(str(leg.trip, "busType"), k -> new ArrayList<>()).add(leg);
        StringBuilder html = new StringBuilder("<html><body>");
        for (Map.Entry<String, List<Leg>> group : byType.entrySet()) {
            html.append("<span class=\"busServiceHeader\">").append(group.getKey()).append(", Available: ")
                    .append(group.getValue().size()).append("</span><div class=\"bus-item-details\">");
            for (Leg leg : group.getValue()) {
                StringBuilder route = new StringBuilder();
                for (int i = leg.from; i <= leg.to; i++) {
                    route.append(i > leg.from ? ", " : "").append(stopTitle(leg, i));
                }
                int seats = leg.trip.get("seats").getAsInt();
                html.append("<div>")
                        .append("<div class=\"column-one\"><div>").append(str(leg.trip, "tripCode")).append("</div><div><font>").append(route).append("</font></div></div>")
                        .append("<div class=\"column-two\"><div>Departure</div><div>").append(stopTime(leg, leg.from)).append("</div></div>")
                        .append("<div class=\"column-three\"><div>From</div><div>").append(stopTitle(leg, leg.from)).append("</div></div>")
                        .append("<div class=\"column-four\"><div>To</div><div>").append(stopTitle(leg, leg.to)).append("</div></div>")
                        .append("<div class=\"column-five\"><div>Duration</div><div>hours</div><div>").append(duration(leg)).append("</div></div>")
                        .append("<div class=\"column-six\"><div>Fare</div><div>Rs</div><div>").append(fare(leg)).append("</div></div>")
                        .append("<div class=\"clearfix\"><button>").append(seats > 0 ? String.valueOf(seats) : "Full").append("</button></div>")
                        .append("</div>");
            }
            html.append("</div>");
        }
        return html.append("</body></html>").toString();
    }

    // ---- customers, reviews and views

    private JsonObject customerByToken(String token) {
        for (JsonObject c : customers.values()) {
            if (str(c, "sessionToken").equals(token)) return c;
        }
        throw new ApiError(401, "Please sign in again");
    }

    private long id(JsonObject customer) {
        return customer.get("customerId").getAsLong();
    }

    private JsonObject customer(JsonObject raw) {
        long id = id(raw);
        JsonObject json = new JsonObject();
        json.addProperty("customerId", id);
        json.addProperty("customerName", str(raw, "customerName"));
        json.addProperty("email", str(raw, "email"));
        json.addProperty("gender", str(raw, "gender"));
        json.addProperty("customerPic", image(str(raw, "picture")));
        json.addProperty("bio", str(raw, "bio"));
        json.addProperty("sessionToken", str(raw, "sessionToken"));
        int followers = 0, followings = 0, reviewCount = 0;
        for (String f : follows) {
            if (f.endsWith(">" + id)) followers++;
            if (f.startsWith(id + ">")) followings++;
        }
        for (JsonObject r : reviews) if (r.get("customerId").getAsLong() == id) reviewCount++;
        json.addProperty("followersCount", followers);
        json.addProperty("followingsCount", followings);
        json.addProperty("reviewsCount", reviewCount);
        json.addProperty("createdAt", id);
        json.addProperty("updatedAt", id + reviewCount + followers + followings);
        return json;
    }

    private JsonObject authorize(JsonObject request) {
        String via = str(request, "via"), token = str(request, "token");
        if (via == null || token == null || token.isEmpty()) throw new ApiError(400, "Sign-in token missing");
        Long id = signIns.get(via + ":" + token);
        if (id == null) {
            id = Collections.max(customers.keySet()) + 1;
            JsonObject c = new JsonObject();
            c.addProperty("customerId", id);
            c.addProperty("customerName", (via.equals("GOOGLE") ? "google" : "facebook") + " user " + id);
            c.addProperty("email", "user" + id + "@mail.test");
            c.addProperty("gender", "");
            c.addProperty("bio", "");
            c.addProperty("picture", "user" + id);
            c.addProperty("sessionToken", UUID.randomUUID().toString());
            customers.put(id, c);
            signIns.put(via + ":" + token, id);
        }
        return customer(customers.get(id));
    }

    private JsonObject customerDetails(JsonObject raw, String include) {
        JsonObject json = customer(raw);
        String parts = include == null ? "" : include;
        if (parts.contains("activities")) {
            JsonArray activities = new JsonArray();
            List<JsonObject> own = new ArrayList<>();
            for (JsonObject r : reviews) if (r.get("customerId").getAsLong() == id(raw)) own.add(r);
            Collections.reverse(own);
            for (JsonObject r : own) {
                JsonObject activity = new JsonObject();
                boolean isStation = str(r, "kind").equals("station");
                activity.addProperty("id", r.get("id").getAsLong());
                activity.addProperty("activityType", isStation ? "STATION_RATING_REVIEW_CREATED" : "PLACE_RATING_REVIEW_CREATED");
                activity.addProperty("activityTime", str(r, "reviewDate"));
                activity.add("uReviewObj", review(r));
                if (isStation) activity.add("stationObj", station(stations.get(str(r, "objectId"))));
                else activity.add("placeObj", place(places.get(str(r, "objectId"))));
                activities.add(activity);
            }
            json.add("activities", activities);
        }
        if (parts.contains("followings")) {
            JsonArray followings = new JsonArray();
            for (String f : follows) {
                if (f.startsWith(id(raw) + ">")) followings.add(customer(customers.get(Long.parseLong(f.substring(f.indexOf('>') + 1)))));
            }
            json.add("followings", followings);
        }
        return json;
    }

    private JsonObject followers(JsonObject raw, Map<String, String> query) {
        List<JsonObject> all = new ArrayList<>();
        for (String f : follows) {
            if (f.endsWith(">" + id(raw))) all.add(customer(customers.get(Long.parseLong(f.substring(0, f.indexOf('>'))))));
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int limit = Math.max(1, Integer.parseInt(query.getOrDefault("limit", "10")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) list.add(all.get(i));
        JsonObject json = new JsonObject();
        json.addProperty("totalFollowers", all.size());
        json.add("followers", list);
        return json;
    }

    private JsonObject followAction(JsonObject request) {
        JsonObject me = customerByToken(str(request, "customerToken"));
        JsonObject target = customerByToken(str(request, "targetCustomerToken"));
        if (id(me) == id(target)) throw new ApiError(400, "You can't follow yourself");
        String edge = id(me) + ">" + id(target);
        if ("FOLLOW".equals(str(request, "action"))) {
            follows.add(edge);
            return message("You follow " + str(target, "customerName"));
        } else if ("UNFOLLOW".equals(str(request, "action"))) {
            follows.remove(edge);
            return message("You no longer follow " + str(target, "customerName"));
        }
        throw new ApiError(400, "Unknown action " + str(request, "action"));
    }

    private List<JsonObject> reviewsOf(String kind, String id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : reviews) {
            if (str(r, "kind").equals(kind) && str(r, "objectId").equals(id)) list.add(r);
        }
        list.sort((a, b) -> str(b, "reviewDate").compareTo(str(a, "reviewDate")));
        return list;
    }

    private JsonObject review(JsonObject r) {
        JsonObject author = customers.get(r.get("customerId").getAsLong());
        JsonObject json = new JsonObject();
        json.addProperty("id", r.get("id").getAsLong());
        json.addProperty("userId", String.valueOf(id(author)));
        json.addProperty("userName", str(author, "customerName"));
        json.addProperty("userPic", str(author, "sessionToken"));
        json.addProperty("userPicAbsolute", image(str(author, "picture")));
        json.addProperty("gender", str(author, "gender"));
        json.addProperty("reviewDate", str(r, "reviewDate"));
        json.addProperty("reviewText", str(r, "reviewText"));
        json.addProperty("overallRating", num(r, "overallRating"));
        return json;
    }

    private static final String[] RATINGS = {"overallRating", "cleanlinessRating", "safetyRating", "foodRating", "staffRating", "locationRating"};

    private JsonObject ratingAndReviews(String kind, String id, String token, int page) {
        List<JsonObject> list = reviewsOf(kind, id);
        JsonObject total = new JsonObject();
        total.addProperty("count", list.size());
        for (String key : RATINGS) total.addProperty(key, average(list, key));
        JsonObject json = new JsonObject();
        json.add("tRating", list.isEmpty() ? JsonNull.INSTANCE : total);
        JsonObject own = null;
        if (token != null) {
            for (JsonObject r : list) {
                if (str(customers.get(r.get("customerId").getAsLong()), "sessionToken").equals(token)) {
                    own = r;
                    break;
                }
            }
        }
        if (own != null) {
            JsonObject userRating = new JsonObject();
            for (String key : RATINGS) userRating.addProperty(key, num(own, key));
            json.add("userRating", userRating);
            json.add("userReview", review(own));
        } else {
            json.add("userRating", JsonNull.INSTANCE);
            json.add("userReview", JsonNull.INSTANCE);
        }
        JsonArray reviewList = new JsonArray();
        for (int i = page * REVIEWS_PER_PAGE; i < Math.min(list.size(), (page + 1) * REVIEWS_PER_PAGE); i++) reviewList.add(review(list.get(i)));
        json.add("reviewList", reviewList);
        return json;
    }

    private JsonObject saveReview(String kind, JsonObject request) {
        JsonObject me = customerByToken(str(request, "objectId"));
        String id = str(request, kind.equals("station") ? "stationId" : "placeId");
        if ((kind.equals("station") ? stations : places).get(id) == null) throw new ApiError(404, "No such " + kind);
        String comment = str(request, "comment");
        if (comment == null || comment.trim().length() < 25) throw new ApiError(400, "Review must be at least 25 characters long.");
        JsonObject review = null;
        if ("EDIT".equals(str(request, "actionType"))) {
            for (JsonObject r : reviews) {
                if (String.valueOf(r.get("id").getAsLong()).equals(str(request, "reviewId")) && r.get("customerId").getAsLong() == id(me)) review = r;
            }
            if (review == null) throw new ApiError(404, "No such review to edit");
        } else {
            review = new JsonObject();
            review.addProperty("id", nextReviewId++);
            review.addProperty("kind", kind);
            review.addProperty("objectId", id);
            review.addProperty("customerId", id(me));
            reviews.add(review);
        }
        review.addProperty("overallRating", num(request, "oRating"));
        for (String key : RATINGS) if (request.has(key)) review.addProperty(key, num(request, key));
        review.addProperty("reviewText", comment.trim());
        review.addProperty("reviewDate", new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date()));
        return ratingAndReviews(kind, id, str(me, "sessionToken"), 0);
    }

    private JsonObject recordView(String kind, JsonObject request) {
        JsonObject me = customerByToken(str(request, "objectId"));
        String id = str(request, kind.equals("station") ? "stationId" : "placeId");
        if ((kind.equals("station") ? stations : places).get(id) == null) throw new ApiError(404, "No such " + kind);
        views.removeIf(v -> v.get("customerId").getAsLong() == id(me) && str(v, "kind").equals(kind) && str(v, "objectId").equals(id));
        JsonObject view = new JsonObject();
        view.addProperty("customerId", id(me));
        view.addProperty("kind", kind);
        view.addProperty("objectId", id);
        views.add(0, view);
        return message("Viewed");
    }

    private JsonObject recentlyViewed(JsonObject me) {
        JsonArray stationList = new JsonArray(), placeList = new JsonArray();
        for (JsonObject v : views) {
            if (v.get("customerId").getAsLong() != id(me)) continue;
            if (str(v, "kind").equals("station")) stationList.add(station(stations.get(str(v, "objectId"))));
            else placeList.add(place(places.get(str(v, "objectId"))));
        }
        JsonObject json = new JsonObject();
        json.add("stationList", stationList);
        json.add("placeList", placeList);
        return json;
    }

    // ---- shopping (HTTPS)

    private JsonObject tabbedProducts() {
        JsonObject json = new JsonObject();
        json.addProperty("successful", true);
        json.addProperty("statusCode", 200);
        json.addProperty("topBanner", image(str(shopping, "topBanner")));
        json.addProperty("topBannerCallbackUrl", httpsBase() + str(shopping, "topBannerCallbackUrl"));
        json.addProperty("categoryLabel", str(shopping, "categoryLabel"));
        JsonArray items = new JsonArray();
        for (JsonElement tab : shopping.getAsJsonArray("tabs")) {
            JsonObject item = new JsonObject();
            item.addProperty("tabLabel", str(tab, "tabLabel"));
            item.addProperty("path", httpsBase() + "/mobileapi/v1/products/" + str(tab, "slug"));
            items.add(item);
        }
        json.add("items", items);
        return json;
    }

    private JsonObject tabProducts(String slug, Map<String, String> query) {
        for (JsonElement tab : shopping.getAsJsonArray("tabs")) {
            if (!str(tab, "slug").equals(slug)) continue;
            JsonArray all = tab.getAsJsonObject().getAsJsonArray("products");
            int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
            int perPage = Math.max(1, Integer.parseInt(query.getOrDefault("perPage", "10")));
            JsonArray products = new JsonArray();
            for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
                JsonObject p = all.get(i).getAsJsonObject();
                JsonObject product = p.deepCopy();
                long price = p.get("price").getAsLong();
                int discount = p.get("discountPercentage").getAsInt();
                product.addProperty("mainImage", image("product-" + p.get("id").getAsLong()));
                product.addProperty("priceFormatted", "Rs " + price);
                product.addProperty("discountPriceFormatted", "Rs " + Math.round(price * (100 - discount) / 100.0));
                product.addProperty("url", httpsBase() + "/products/" + p.get("id").getAsLong());
                product.addProperty("baseUrl", httpsBase());
                products.add(product);
            }
            JsonObject json = new JsonObject();
            json.addProperty("successful", true);
            json.addProperty("statusCode", 200);
            json.add("products", products);
            return json;
        }
        throw new ApiError(404, "No product tab " + slug);
    }
}
