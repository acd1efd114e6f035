/*
 * Stand-in for the club's server (the real one cannot be had here): plain JDK HttpServer + Gson, state in
 * memory, seeded from data.json beside this file. Each area of the app registers its endpoints in an Api
 * class of its own (see MODULES); every endpoint does the real work on the state it holds.
 * Runs in-process, on 127.0.0.1 at the port of R.string.api_base_url (8765).
 */
package com.tordeno.android.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClubServer {
    public static final int PORT = 8765;
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A request as the endpoints see it. */
    public static class Request {
        public final String method, path, contentType;
        public final Map<String, String> params = new HashMap<>(), query = new HashMap<>();
        public final byte[] body;

        Request(String method, String path, String rawQuery, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
            if (rawQuery != null) for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        public String text() { return new String(body, StandardCharsets.UTF_8); }
        public JsonObject json() { return JsonParser.parseString(text()).getAsJsonObject(); }
        public <T> T as(Class<T> cls) { return GSON.fromJson(text(), cls); }
        public String param(String name) { return params.get(name); }
        public int intParam(String name) { return Integer.parseInt(params.get(name)); }

        /** The text parts of a multipart/form-data body, by name (files as their raw bytes in ISO-8859-1). */
        public Map<String, String> parts() {
            Map<String, String> parts = new HashMap<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!b.find()) return parts;
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
                if (!n.find()) continue;
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                if (!part.substring(0, head).contains("filename=")) value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                parts.put(n.group(1), value);
            }
            return parts;
        }

        private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    }

    /** Thrown by an endpoint to answer with an HTTP error status. */
    public static class Failure extends RuntimeException {
        final int status;
        public Failure(int status, String message) { super(message); this.status = status; }
    }

    public interface Handler { Object handle(Request request) throws Exception; }

    /** One area's endpoints; each keeps its state in the server's data and fields of its own. */
    public interface Api { void register(ClubServer server); }

    private static final String[] MODULES = {
            "com.tordeno.android.stubserver.FoundationApi",
            "com.tordeno.android.stubserver.KeysApi",
            "com.tordeno.android.stubserver.LocationApi",
            "com.tordeno.android.stubserver.GroupsApi",
            "com.tordeno.android.stubserver.InterestsApi",
            "com.tordeno.android.stubserver.FnbApi",
            "com.tordeno.android.stubserver.FormsApi",
            "com.tordeno.android.stubserver.ShareApi",
            "com.tordeno.android.stubserver.DiningApi",
            "com.tordeno.android.stubserver.WatcApi",
            "com.tordeno.android.stubserver.WeatherApi",
            "com.tordeno.android.stubserver.VendorsApi",
            "com.tordeno.android.stubserver.ActivitiesApi",
    };

    /** The seed data, read from the source tree (Maven runs tests and the start command in the project folder). */
    private static final String DATA = "stubs/server/com/tordeno/android/stubserver/data.json";
    private static ClubServer running;

    private final HttpServer server;
    private final List<Object[]> routes = new ArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Endpoints made to fail, for tests of the app's error paths: "POST golfers/7/orders" -> an HTTP status, or 0 to drop the connection. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    /** The seed data (data.json), copied anew on every reset; endpoints read and change it. */
    public JsonObject data;

    private ClubServer() throws IOException {
        // One port per JVM, but each Robolectric sandbox (one per graphics mode) loads this class anew: the
        // first one's HttpServer is kept in the system properties, and the server last reset answers on it.
        HttpServer shared = (HttpServer) System.getProperties().get(HttpServer.class.getName());
        server = shared != null ? shared : HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        reset();
        if (shared != null) return;
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        System.getProperties().put(HttpServer.class.getName(), server);
    }

    /** The running server (started on first use), reset to its seed data. */
    public static synchronized ClubServer start() throws IOException {
        if (running == null) running = new ClubServer();
        else running.reset();
        return running;
    }

    public synchronized void reset() {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (System.getProperties().containsKey(HttpServer.class.getName())) server.removeContext("/");
        server.createContext("/", this::serve);
        routes.clear();
        requests.clear();
        failing.clear();
        for (String module : MODULES) {
            try {
                ((Api) Class.forName(module).getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Registers an endpoint; path segments in braces ({memberId}) become params. */
    public void route(String method, String path, Handler handler) {
        String regex = path.replaceAll("^/", "").replaceAll("\\{([a-zA-Z0-9_]+)}", "(?<$1>[^/]+)");
        routes.add(new Object[]{method, Pattern.compile(regex), handler, path});
    }

    /** The number of requests made to an endpoint such as "POST golfers/7/orders". */
    public long count(String methodAndPath) {
        return requests.stream().filter(r -> r.equals(methodAndPath)).count();
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        byte[] in;
        try (InputStream is = ex.getRequestBody()) { in = is.readAllBytes(); }
        int status = 200;
        Object answer;
        Integer failure = failing.get(method + " " + path);
        if (failure != null && failure == 0) { requests.add(method + " " + path); ex.close(); return; }
        try {
            if (failure != null) throw new Failure(failure, "failing on purpose");
            answer = dispatch(new Request(method, path, ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), in), method, path);
        } catch (Failure f) {
            status = f.status;
            answer = error(f.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = error(String.valueOf(e));
        }
        requests.add(method + " " + path);                              // once its handler has answered
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private synchronized Object dispatch(Request request, String method, String path) throws Exception {
        boolean pathKnown = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route[0].equals(method)) continue;
            Matcher names = Pattern.compile("\\{([a-zA-Z0-9_]+)}").matcher((String) route[3]);
            while (names.find()) request.params.put(names.group(1), m.group(names.group(1)));
            Object answer = ((Handler) route[2]).handle(request);
            return answer == null ? "" : answer;
        }
        throw new Failure(pathKnown ? 405 : 404, "no endpoint " + method + " " + path);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        o.addProperty("errorMessage", message);
        return o;
    }

    /** One area's part of the data, e.g. data("fnb").getAsJsonArray("menus"); an empty object when absent. */
    public JsonObject data(String area) {
        JsonElement e = data.get(area);
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }
}
