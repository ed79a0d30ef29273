// Stand-in for the app's cloud server: a small HTTP server on localhost that keeps what the app posts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers {"status":"success"|"error","errorCode":n,"messages":[...],"result":...}. Paths are matched without
 * leading/trailing slashes and case-insensitively; GET query parameters and a JSON (or form) body both become the
 * request body. The base URL of a running server is put in the system property {@link #URL_PROPERTY}.
 */
public class LocalServer {

    public static final String URL_PROPERTY = "server.url";

    private static HttpServer http;
    static final Map<String, Map<String, JsonObject>> store = new LinkedHashMap<>();
    static final Map<String, List<JsonObject>> posted = new LinkedHashMap<>();
    static final Map<String, Boolean> vip = new LinkedHashMap<>();
    /** The end of an open service's paid period (yyyy-MM-dd HH:mm:ss) by type, where a test gave one. */
    static final Map<String, String> vipEnds = new LinkedHashMap<>();
    /** Uploaded files by path (the file stores' "files/..", "custfile/.." and the image uploads). */
    static final Map<String, byte[]> files = new LinkedHashMap<>();
    /** When each file was stored (its Last-Modified, whole seconds as HTTP dates have). */
    static final Map<String, Long> fileTimes = new LinkedHashMap<>();

    /** Starts the server on the port (0 = any free port) and returns the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        if (http != null) {
            return http.getAddress().getPort();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", LocalServer::handle);
        http.start();
        int bound = http.getAddress().getPort();
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + bound + "/");
        return bound;
    }

    /** Stops outside the lock: the server waits for requests in flight, which take the lock. */
    public static void stop() {
        HttpServer running;
        synchronized (LocalServer.class) {
            running = http;
            http = null;
            System.clearProperty(URL_PROPERTY);
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** Forgets all stored data, posted requests and VIP settings. */
    public static synchronized void reset() {
        store.clear();
        posted.clear();
        files.clear();
        fileTimes.clear();
        vip.clear();
        vipEnds.clear();
    }

    /** Opens (or closes) a paid service / VIP type for the account; unset types answer unpaid. */
    public static synchronized void setVip(String vipTypeNumber, boolean active) {
        vip.put(vipTypeNumber, active);
    }

    /** Opens a paid service whose period ends at the time given (yyyy-MM-dd HH:mm:ss); its bindings end with it. */
    public static synchronized void setVip(String vipTypeNumber, String endDatetime) {
        vip.put(vipTypeNumber, true);
        vipEnds.put(vipTypeNumber, endDatetime);
    }

    /** Puts a record the server knows from elsewhere (a customer, a platform coupon ...) into an entity. */
    public static synchronized JsonObject put(String entity, JsonObject record) {
        return Behaviours.upsert(entity, record, "uid");
    }

    /** Puts a record kept under another key than uid (a store's one userOption row by its userId). */
    public static synchronized JsonObject put(String entity, String idKey, JsonObject record) {
        return Behaviours.upsert(entity, record, idKey);
    }

    public static synchronized List<JsonObject> all(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    /** The bodies posted to a path, oldest first. */
    public static synchronized List<JsonObject> posted(String path) {
        List<JsonObject> list = posted.get(normalize(path));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The customer pays a pending online payment (a QR shown by the POS), found by localOrderNo or paymentId. */
    public static synchronized void customerPays(String orderNoOrPaymentId) {
        for (JsonObject p : table("payment").values()) {
            if (orderNoOrPaymentId.equals(Behaviours.str(p, "localOrderNo")) || orderNoOrPaymentId.equals(Behaviours.str(p, "paymentId"))) {
                if (p.get("payStatus").getAsInt() == Behaviours.PENDING) {
                    p.addProperty("payStatus", Behaviours.PAID);
                }
            }
        }
    }

    /** A stored file's bytes (null when none), by the path it was uploaded or stored under. */
    public static synchronized byte[] file(String path) {
        return files.get(path.replaceFirst("^/+", ""));
    }

    static Map<String, JsonObject> table(String entity) {
        return store.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.toLowerCase();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "");
        String rawPath = URLDecoder.decode(raw.replaceFirst("[?#].*", ""), StandardCharsets.UTF_8).replaceAll("/+", "/").replaceFirst("^/", "");
        String path = normalize(rawPath);
        byte[] bodyBytes = readBytes(ex.getRequestBody());
        String text = new String(bodyBytes, StandardCharsets.UTF_8);
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> uploads = new LinkedHashMap<>();
        JsonObject body = parseBody(ex.getRequestURI().getRawQuery(), contentType.startsWith("multipart/") ? "" : text);
        if (contentType.startsWith("multipart/")) {
            multipart(bodyBytes, contentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), body, uploads);
        }
        boolean fileStore = path.startsWith("files/") || path.startsWith("custfile/");
        if ("GET".equals(ex.getRequestMethod()) && (fileStore || file(rawPath) != null)) {
            byte[] f = file(rawPath);
            Long stored = fileTimes.get(rawPath.replaceFirst("^/+", ""));
            if (f != null && stored != null) {
                ex.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        java.time.ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(stored), java.time.ZoneOffset.UTC)));
            }
            ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : f.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (f != null) out.write(f);
            }
            return;
        }
        synchronized (LocalServer.class) {
            if (fileStore && uploads.isEmpty()) {
                files.put(rawPath, bodyBytes);
                fileTimes.put(rawPath, System.currentTimeMillis() / 1000);
            }
            for (Map.Entry<String, byte[]> u : uploads.entrySet()) {
                String at = fileStore ? rawPath : (body.has("path") ? body.get("path").getAsString().replaceAll("^/+|/+$", "") : "upload/" + path) + "/" + Behaviours.idOf("file", new JsonPrimitive(java.util.Arrays.hashCode(u.getValue()))) + "/" + u.getKey().replaceFirst(".*\u0000", "");
                files.put(at, u.getValue());
                body.addProperty(u.getKey().replaceFirst("\u0000.*", ""), at);
            }
        }
        String device = ex.getRequestHeaders().getFirst("clientDeviceNo");
        if (device != null && !body.has("clientDeviceNo")) {
            body.addProperty("clientDeviceNo", device);
        }
        String answer;
        String type = "application/json; charset=utf-8";
        int code = 200;
        synchronized (LocalServer.class) {
            posted.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
            Routes.Route route = Routes.find(path);
            if (route == null && fileStore) {
                answer = envelope(true, 0, null, new JsonPrimitive(rawPath)).toString();
            } else if (route == null) {
                code = 404;
                answer = envelope(false, 404, "no such path: " + path, null).toString();
            } else if (route.xml) {
                type = "application/xml; charset=utf-8";
                answer = Behaviours.invoiceXml(text);
            } else {
                try {
                    JsonElement result = route.behaviour.answer(body);
                    JsonObject env = envelope(true, 0, null, result);
                    if (route.dataKey) env.add("data", result);
                    answer = route.bare ? result.toString() : env.toString();
                } catch (Behaviours.Refused r) {
                    if (route.bare) code = r.code;
                    answer = envelope(false, r.code, r.getMessage(), null).toString();
                } catch (RuntimeException e) {
                    answer = envelope(false, 400, "bad request: " + e, null).toString();
                }
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject envelope(boolean ok, int errorCode, String message, JsonElement result) {
        JsonObject env = new JsonObject();
        env.addProperty("status", ok ? "success" : "error");
        if (!ok) env.addProperty("errorCode", errorCode);
        JsonArray messages = new JsonArray();
        if (message != null) messages.add(message);
        env.add("messages", messages);
        env.add("result", result == null ? JsonNull.INSTANCE : result);
        return env;
    }

    private static JsonObject parseBody(String query, String text) {
        JsonObject body = new JsonObject();
        addForm(body, query);
        String t = text.trim();
        if (t.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(t).getAsJsonObject().entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
        } else if (!t.startsWith("<")) {
            addForm(body, t);
        }
        return body;
    }

    private static void addForm(JsonObject body, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                String v = value.trim();
                JsonElement el = (v.startsWith("{") || v.startsWith("[")) ? JsonParser.parseString(v) : new JsonPrimitive(value);
                body.add(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), el);
            }
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Form fields of a multipart body go into body; file parts into uploads, as "field\0filename". */
    private static void multipart(byte[] data, String boundary, JsonObject body, Map<String, byte[]> uploads) {
        String all = new String(data, StandardCharsets.ISO_8859_1);
        for (String part : all.split("\r?\n?--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) {
                uploads.put(name + "\u0000" + headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"), content);
            } else if (!name.equals(headers)) {
                String v = new String(content, StandardCharsets.UTF_8).trim();
                body.add(name, v.startsWith("{") || v.startsWith("[") ? JsonParser.parseString(v) : new JsonPrimitive(v));
            }
        }
    }

    /** README start command: keeps the stand-in running on the given port (default 8765). */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("server stand-in on " + System.getProperty(URL_PROPERTY) + " (port " + port + ")");
    }
}
