// Stand-in for the app's backend, which can't be had: an in-memory HTTP server (JDK HttpServer + Gson).
package com.galvovex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's routes under /api/v7, /api/v8, /api/v9 and /api/v5 (the version prefix is stripped, so
 * one path answers on every version). Run: {@code java com.galvovex.stubserver.StubServer [port]}; the data
 * folder is the system property "galvovex.stub.data" (default stubs/server/data).
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern VERSION = Pattern.compile("^/api/v(\\d+)(/.*)?$");

    public final Store store;
    private final Api api;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on http://localhost:" + server.port());
    }

    /** Starts on the loopback interface; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("galvovex.stub.data", "stubs/server/data"));
        return new StubServer(port, data);
    }

    public StubServer(int port, Path dataDir) throws IOException {
        store = new Store(dataDir);
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req(ex);
            synchronized (store) {
                out = api.router.dispatch(r);
            }
        } catch (Fail f) {
            status = f.status;
            out = obj("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = obj("message", "Server error: " + e);
        }
        byte[] bytes;
        String type = "application/json; charset=UTF-8";
        if (out instanceof Store.FilePart f) {
            bytes = f.data();
            type = f.type();
        } else {
            bytes = GSON.toJson(out instanceof JsonElement ? out : GSON.toJsonTree(out)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** An answer with an HTTP error status and {"message": ...}, the shape the app's ErrorHandler reads. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, path without version prefix and the path's {} parts in order. */
    static class Req {
        final String method, root;
        final int version;
        final String[] segs;
        final Map<String, String> query = new LinkedHashMap<>();
        final HttpExchange ex;
        final byte[] body;
        List<String> params = new ArrayList<>();
        JsonObject session, account;
        private JsonObject json, form;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            root = "http://" + ex.getRequestHeaders().getFirst("Host");
            body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            Matcher m = VERSION.matcher(path);
            version = m.matches() ? Integer.parseInt(m.group(1)) : 0;
            if (m.matches()) path = m.group(2) == null ? "/" : m.group(2);
            List<String> s = new ArrayList<>();
            for (String p : path.split("/")) if (!p.isEmpty()) s.add(URLDecoder.decode(p, StandardCharsets.UTF_8));
            segs = s.toArray(new String[0]);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String p(int i) {
            return params.get(i);
        }

        int pi(int i) {
            return toInt(params.get(i));
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        JsonObject json() {
            if (json == null) {
                String s = new String(body, StandardCharsets.UTF_8).trim();
                json = s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A multipart body as nested JSON ("a[b][0]" becomes a.b."0"); files are stored and given as URLs. */
        JsonObject form(Store store) {
            if (form != null) return form;
            form = new JsonObject();
            String ct = String.valueOf(header("Content-Type"));
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!bm.find()) return form;
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + bm.group(1);
            int pos = all.indexOf(delim);
            while (pos >= 0) {
                int start = pos + delim.length();
                if (all.startsWith("--", start)) break;
                int next = all.indexOf("\r\n" + delim, start);
                if (next < 0) break;
                String part = all.substring(start + 2, next);
                int split = part.indexOf("\r\n\r\n");
                String head = part.substring(0, Math.max(split, 0));
                byte[] data = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = find(head, "name=\"([^\"]*)\""), file = find(head, "filename=\"([^\"]*)\"");
                String type = find(head, "(?i)Content-Type:\\s*([^\\r\\n]+)");
                String value = file == null ? new String(data, StandardCharsets.UTF_8)
                        : store.saveFile(root, file, type == null ? "application/octet-stream" : type, data);
                if (name != null) put(form, name, value);
                pos = next + 2;
            }
            return form;
        }

        private static String find(String s, String regex) {
            Matcher m = Pattern.compile(regex).matcher(s);
            return m.find() ? m.group(1) : null;
        }

        private static void put(JsonObject o, String name, String value) {
            List<String> keys = new ArrayList<>();
            Matcher m = Pattern.compile("^([^\\[]+)|\\[([^\\]]*)\\]").matcher(name);
            while (m.find()) keys.add(m.group(1) != null ? m.group(1) : m.group(2));
            for (int i = 0; i < keys.size() - 1; i++) {
                if (!o.has(keys.get(i)) || !o.get(keys.get(i)).isJsonObject()) o.add(keys.get(i), new JsonObject());
                o = o.getAsJsonObject(keys.get(i));
            }
            o.addProperty(keys.get(keys.size() - 1), value);
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Routes by verb and path segments; "{}" matches one segment and is handed to the handler. */
    static class Router {
        private record Route(String method, String[] segs, boolean auth, Handler h) {
        }

        private final List<Route> routes = new ArrayList<>();
        Api.Auth auth;

        void on(String method, String path, Handler h) {
            routes.add(new Route(method, path.substring(1).split("/"), true, h));
        }

        void open(String method, String path, Handler h) {
            routes.add(new Route(method, path.substring(1).split("/"), false, h));
        }

        Object dispatch(Req r) throws Exception {
            boolean pathKnown = false;
            for (Route rt : routes) {
                if (rt.segs.length != r.segs.length) continue;
                List<String> params = new ArrayList<>();
                boolean ok = true;
                for (int i = 0; i < rt.segs.length && ok; i++) {
                    if (rt.segs[i].equals("{}")) params.add(r.segs[i]);
                    else ok = rt.segs[i].equals(r.segs[i]);
                }
                if (!ok) continue;
                pathKnown = true;
                if (!rt.method.equals(r.method)) continue;
                r.params = params;
                if (rt.auth) auth.check(r);
                return rt.h.handle(r);
            }
            throw pathKnown ? new Fail(405, "Method not allowed") : new Fail(404, "Resource not found");
        }
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        return toInt(str(o, k));
    }

    static int toInt(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray list(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (e != null && e.isJsonObject()) e.getAsJsonObject().entrySet().stream()
                .sorted((x, y) -> Integer.compare(toInt(x.getKey()), toInt(y.getKey()))).forEach(x -> a.add(x.getValue()));
        return a;
    }

    /** Copies the given keys that the source has (a null source copies nothing). */
    static JsonObject copy(JsonObject into, JsonObject from, String... keys) {
        if (from != null) for (String k : keys) if (from.has(k)) into.add(k, from.get(k).deepCopy());
        return into;
    }
}
