/*
 * Stand-in for the gym's PHP backend, which can't be had here: a small HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that answers the app's "<file>.php?method=<name>" calls from
 * data it keeps in memory, seeded from stubs/backend/seed.json, and stores what the app writes.
 * Every API call but the login and the token call needs a bearer token that it issued, else it
 * answers status 110, as the real one does when a token expires. A script called without a method
 * (the attachment upload) takes no token. A web page (onPage) answers HTML, and takes the token of
 * its form when the browser sends no header.
 * Each area of the app registers its endpoints from its own file in this folder.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Backend {

    /** The system property that Constants.BASE_URL reads. */
    public static final String BASE_URL_PROPERTY = "balanceclub.baseUrl";

    private static Backend running;

    public interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    /** A web page that the app opens in a WebView: the HTML it answers. */
    public interface PageHandler {
        String handle(Call call) throws Exception;
    }

    /** One request: where it went, what it carried, and who sent it. */
    public static class Call {
        public String file;
        public String method;
        public final Map<String, String> query = new LinkedHashMap<>();
        public JsonObject body = new JsonObject();
        public byte[] raw;
        public String contentType;
        /** The employee row of the token's owner; null on the calls that need no token. */
        public JsonObject employee;

        /** A value from the JSON body, else from the query; null when neither has it. */
        public String get(String name) {
            JsonElement value = body.get(name);
            if (value != null && !value.isJsonNull())
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            return query.get(name);
        }

        public int getInt(String name) {
            return Integer.parseInt(get(name).trim());
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, PageHandler> pages = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private JsonObject data;
    /** Keeps JSON nulls in replies: the app reads an absent party as the text "null". */
    public final Gson gson = new GsonBuilder().serializeNulls().create();

    /** Starts the stand-in once per JVM on a free port and points the app at it. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            running = new Backend(0);
            System.setProperty(BASE_URL_PROPERTY, running.baseUrl());
        }
        return running;
    }

    public Backend(int port) throws IOException {
        reset();
        Auth.register(this);
        Filters.register(this);
        Tasks.register(this);
        Users.register(this);
        Messages.register(this);
        Training.register(this);
        Classes.register(this);
        Agenda.register(this);
        Clients.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets every change and issued token: the data is the seed again. */
    public synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
    }

    public void on(String fileAndMethod, Handler handler) {
        handlers.put(fileAndMethod, handler);
    }

    /** A page takes its token from the Authorization header or, when its form is sent, a token field. */
    public void onPage(String fileAndMethod, PageHandler page) {
        pages.put(fileAndMethod, page);
    }

    /** A table of the data: the seed's array of that name, created empty when missing. */
    public synchronized JsonArray table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** Adds a row given as JSON text: for tests, whose Gson classes are not the server's. */
    public synchronized void insert(String table, String json) {
        table(table).add(JsonParser.parseString(json));
    }

    /** A table as JSON text, for tests to read what was stored. */
    public synchronized String dump(String table) {
        return gson.toJson(table(table));
    }

    /** The first row of a table whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return row.getAsJsonObject();
        }
        return null;
    }

    /** One more than the largest value of an id field in a table. */
    public int nextId(String table, String field) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonElement v = row.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull()) max = Math.max(max, v.getAsInt());
        }
        return max + 1;
    }

    /** The first row whose field equals the value, as JSON text (null when none): for tests. */
    public synchronized String rowJson(String table, String field, String value) {
        JsonObject row = find(table, field, value);
        return row == null ? null : row.toString();
    }

    /** Sets the fields of that row to those of a JSON object given as text: for tests. */
    public synchronized void patch(String table, String field, String value, String json) {
        JsonObject row = find(table, field, value);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet())
            row.add(e.getKey(), e.getValue());
    }

    public String issueToken(JsonObject employee) {
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.put(token, employee.get("username").getAsString());
        }
        return token;
    }

    /** Makes every issued token unknown, as when they expire. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            Call call = read(exchange);
            Handler handler = handlers.get(call.method == null ? call.file : call.file + "?method=" + call.method);
            PageHandler page = pages.get(call.file + "?method=" + call.method);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (page != null) {
                if (user == null && call.get("token") != null) user = tokens.get(call.get("token"));
                call.employee = user == null ? null : find("employees", "username", user);
                String html = user == null ? "<html><body>The session has expired.</body></html>" : page.handle(call);
                send(exchange, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (handler == null) {
                reply = new JsonObject();
                reply.addProperty("status", 404);
                reply.addProperty("message", "No such method: " + call.file + "?method=" + call.method);
                System.err.println("stand-in backend: " + reply.get("message").getAsString());
            } else if (user == null && call.method != null && !Auth.OPEN.contains(call.method)) {
                reply = new JsonObject();
                reply.addProperty("status", 110);
            } else {
                call.employee = user == null ? null : find("employees", "username", user);
                reply = handler.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new JsonObject();
            reply.addProperty("status", 500);
            reply.addProperty("message", String.valueOf(e));
        }
        send(exchange, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        String path = exchange.getRequestURI().getPath();
        call.file = path.substring(path.lastIndexOf('/') + 1);
        parseQuery(exchange.getRequestURI().getRawQuery(), call.query);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        }
        call.raw = buffer.toByteArray();
        call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(call.raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            call.body = JsonParser.parseString(text).getAsJsonObject();
        } else if (call.contentType != null && call.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(text, call.query);
        }
        call.method = call.get("method");
        return call;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
