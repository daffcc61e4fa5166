/*
 * Stand-in for the store's mobile API (a server plug-in of the shop that cannot be had here).
 * A small HTTP server on 127.0.0.1 that does the real work of each endpoint the app calls, on the
 * data files in stubs/store/data and on state it keeps in memory. Started by the README's start
 * command and in-process by the tests.
 */
package store;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class StoreServer {

    /** One API call: its endpoint name, the query and form parameters merged (form wins). */
    public static final class Call {
        public final String endpoint;
        public final String path;
        public final Map<String, String> params;
        /** The query parameters alone (the app sends some values in both, and they may differ). */
        public final Map<String, String> query;
        /** The store URL as the caller reached it ("http://host:port/"). */
        public final String base;
        public final StoreServer store;

        Call(String endpoint, String path, Map<String, String> params, Map<String, String> query, String base, StoreServer store) {
            this.endpoint = endpoint;
            this.path = path;
            this.params = params;
            this.query = query;
            this.base = base;
            this.store = store;
        }

        /** The parameter's value, "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** A parameter that carries JSON, parsed; null when absent or empty. */
        public JsonElement json(String name) {
            String value = param(name);
            return value.trim().isEmpty() ? null : JsonParser.parseString(value);
        }
    }

    /** Answers a call: a JsonElement is sent as JSON, a String as an HTML page. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** An answer that sends the browser on to another URL (303 See Other). */
    public static final class Redirect {
        public final String location;

        public Redirect(String location) {
            this.location = location;
        }
    }

    /** An answer sent as raw bytes (images, attachments). */
    public static final class Binary {
        public final String type;
        public final byte[] bytes;

        public Binary(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static final String API_PATH = "/wp-json/wmab/v1.1/";
    public static final Gson GSON = new Gson();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** The data files' top-level members, merged. */
    public final JsonObject data = new JsonObject();
    /** Customers, carts, orders and the rest kept in memory. */
    public final State state;
    private HttpServer server;

    public StoreServer(Path dataDir) throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path file : files) {
                JsonObject part = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : part.entrySet()) data.add(e.getKey(), e.getValue());
            }
        }
        state = new State(data);
        // each area's endpoints
        PagesApi.register(this);
        CatalogueApi.register(this);
        CartApi.register(this);
        AccountApi.register(this);
        AddressApi.register(this);
        CheckoutApi.register(this);
        OrderApi.register(this);
        WishlistApi.register(this);
        SellerApi.register(this);
    }

    /**
     * Adds or replaces the handler of an endpoint (the last path segment, e.g. "appGetHome"); a
     * name ending in "/" (e.g. "images/") takes every path under that first segment.
     */
    public void register(String endpoint, Endpoint handler) {
        endpoints.put(endpoint, handler);
    }

    /** The handler of an endpoint, or null; a test may wrap it to see the calls made. */
    public Endpoint endpoint(String endpoint) {
        return endpoints.get(endpoint);
    }

    /** A success answer with the fields the app's response checks read. */
    public static JsonObject success(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        o.addProperty("install_module", "");
        return o;
    }

    /** A failure answer carrying the message the app shows. */
    public static JsonObject failure(String message) {
        JsonObject o = success(message);
        o.addProperty("status", "failure");
        return o;
    }

    /** Starts serving on 127.0.0.1; port 0 takes a free one. */
    public StoreServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The store URL the app is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), query);
        Map<String, String> params = new HashMap<>(query);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        int api = path.indexOf(API_PATH);
        String first = path.replaceAll("^/+", "").replaceAll("/.*", "/");
        String endpoint = api >= 0 ? path.substring(api + API_PATH.length())
                : endpoints.containsKey(first) ? first : path.substring(path.lastIndexOf('/') + 1);
        Endpoint handler = endpoints.get(endpoint);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host + "/" : baseUrl();
        int code = 200;
        Object answer;
        try {
            synchronized (this) {
                answer = handler != null ? handler.handle(new Call(endpoint, path, params, query, base, this)) : null;
            }
            if (answer == null) {
                code = 404;
                answer = failure("Unknown request: " + endpoint);
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            answer = failure("This request is not valid: " + e.getMessage());
        } catch (Exception e) {
            code = 500;
            answer = failure(String.valueOf(e));
        }
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (answer instanceof Redirect) {
            code = 303;
            String location = ((Redirect) answer).location;
            exchange.getResponseHeaders().set("Location", location);
            answer = "<html><body><a href=\"" + location + "\">" + location + "</a></body></html>";
        }
        if (answer instanceof Binary) {
            type = ((Binary) answer).type;
            body = ((Binary) answer).bytes;
        } else if (answer instanceof String) {
            type = "text/html; charset=utf-8";
            body = ((String) answer).getBytes(StandardCharsets.UTF_8);
        } else {
            body = GSON.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** URL-decodes a form value; a value the app sent unencoded with a stray "%" is kept as sent. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Starts the store: java store.StoreServer <port> [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/store/data");
        StoreServer store = new StoreServer(dataDir).start(port);
        System.out.println("Store at " + store.baseUrl());
    }
}
