// Stand-in for the app's REST server and its sign-in server, for tests and the start example:
// one loopback HTTP server, a small router, bearer-token check and the in-memory store seeded from stubs/seed.json.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Answers one request. Runs while holding the server's lock, so it may read and change the store freely. */
    @FunctionalInterface
    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    /** An uploaded or seeded file, served by GET /fi/file/{id}. */
    public static final class StoredFile {
        public final String id, name, contentType;
        public final byte[] bytes;
        public StoredFile(String id, String name, String contentType, byte[] bytes) {
            this.id = id; this.name = name; this.contentType = contentType; this.bytes = bytes;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final boolean open;
        Route(String method, String pattern, Handler handler, boolean open) {
            this.method = method; this.segments = pattern.split("/"); this.handler = handler; this.open = open;
        }
    }

    /** The parsed seed, mutable: top-level keys are collections ("users", "agencies", ...) plus "signedInUser". */
    public final JsonObject db;
    /** Stored files by id (seeded ones from the seed's "files" section, uploads added by areas). */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Access tokens this server issued, mapped to the user id they stand for. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "METHOD /path?query -> status" for every request, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(JsonObject db) {
        this.db = db;
        JsonElement seeded = db.remove("files");
        if (seeded != null) {
            for (JsonElement e : seeded.getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                String id = f.get("id").getAsString();
                files.put(id, new StoredFile(id, f.get("name").getAsString(), f.get("contentType").getAsString(),
                        Base64.getDecoder().decode(f.get("base64").getAsString())));
            }
        }
    }

    /** Starts on a free loopback port with the seed from -Dstub.seed, else stubs/seed.json in the working directory. */
    public static StubServer start() {
        return start(Paths.get(System.getProperty("stub.seed", "stubs/seed.json")));
    }

    public static StubServer start(Path seed) {
        JsonObject db;
        try {
            db = new Gson().fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("stub seed not readable: " + seed.toAbsolutePath(), e);
        }
        StubServer s = new StubServer(db);

        // The areas: each registers its routes and reads its own seed collections. One line per area.
        SignInApi.register(s);
        CoreApi.register(s);
        DocumentsApi.register(s);

        OperationalInfoApi.register(s);

        SchedulesApi.register(s);

        MessagesApi.register(s);

        ContactsApi.register(s);

        s.listen();
        return s;
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- routing ----

    /** A route that needs "Authorization: Bearer <token issued here>". Pattern segments like {id} bind path params. */
    public synchronized void route(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, h, false)); }

    /** A route served without a token (sign-in endpoints, stored files). */
    public synchronized void openRoute(String method, String pattern, Handler h) { routes.add(new Route(method, pattern, h, true)); }

    private void listen() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            reply = dispatch(method, path, ex.getRequestURI().getRawQuery(), headers, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        String q = ex.getRequestURI().getRawQuery();
        calls.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + (q == null ? "" : "?" + q) + " -> " + reply.status);
        if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean empty = reply.bytes.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.bytes.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(reply.bytes); }
        ex.close();
    }

    private synchronized Reply dispatch(String method, String path, String rawQuery, Map<String, String> headers,
                                        byte[] body) throws Exception {
        Route best = null;
        Map<String, String> params = null;
        int bestLiterals = -1;
        String[] segs = path.split("/");
        for (Route r : routes) {
            if (!r.method.equals(method) || r.segments.length != segs.length) continue;
            Map<String, String> p = new HashMap<>();
            int literals = 0;
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                String pat = r.segments[i];
                if (pat.startsWith("{") && pat.endsWith("}") && !segs[i].isEmpty()) p.put(pat.substring(1, pat.length() - 1), segs[i]);
                else if (pat.equals(segs[i])) literals++;
                else ok = false;
            }
            if (ok && literals > bestLiterals) { best = r; params = p; bestLiterals = literals; } // most literal match wins
        }
        if (best == null) return Reply.status(404);
        String auth = headers.get("authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (user == null && !best.open) return Reply.status(401).header("WWW-Authenticate", "Bearer");
        return best.handler.handle(new Request(method, path, params, rawQuery, headers, body, user));
    }

    // ---- store helpers ----

    /** A top-level collection of the store; created empty when the seed has none. */
    public JsonArray coll(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The item of a collection whose "id" equals id, or null. */
    public JsonObject byId(String coll, String id) {
        if (id == null) return null;
        for (JsonElement e : coll(coll)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && id.equals(o.get("id").getAsString())) return o;
        }
        return null;
    }

    /** Removes the item with this id; false when there was none. */
    public boolean remove(String coll, String id) {
        JsonObject o = byId(coll, id);
        return o != null && coll(coll).remove(o);
    }

    /** A fresh 24-hex-digit id, shaped like the server's ids. */
    public String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The signed-in user's id named by the seed. */
    public String signedInUser() { return db.get("signedInUser").getAsString(); }

    /** A new access token for this user, as the token endpoint issues them (tests may use it directly). */
    public String issueToken(String userId) {
        String t = newId() + newId();
        tokens.put(t, userId);
        return t;
    }

    public StoredFile storeFile(String name, String contentType, byte[] bytes) {
        StoredFile f = new StoredFile(newId(), name, contentType, bytes);
        files.put(f.id, f);
        return f;
    }

    /**
     * A Spring-like page of items for the request's zero-based "page" and "size" (defaults 0 and 20):
     * {"content", "totalElements", "totalPages", "number", "size", "numberOfElements", "first", "last", "empty"}.
     * Items are copies, so callers may decorate them.
     */
    public JsonObject page(JsonArray items, Request r) {
        int page = Math.max(0, r.qInt("page", 0)), size = r.qInt("size", 20);
        if (size < 1) size = 20;
        int total = items.size(), from = (int) Math.min((long) page * size, total), to = (int) Math.min((long) from + size, total);
        JsonArray content = new JsonArray();
        for (int i = from; i < to; i++) content.add(items.get(i).deepCopy());
        int pages = (total + size - 1) / size;
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("totalElements", total);
        o.addProperty("totalPages", pages);
        o.addProperty("number", page);
        o.addProperty("size", size);
        o.addProperty("numberOfElements", content.size());
        o.addProperty("first", page == 0);
        o.addProperty("last", page >= pages - 1);
        o.addProperty("empty", content.size() == 0);
        return o;
    }
}
