package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which cannot be reached here: a small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver, JSON by Gson) that keeps what it is sent in memory and
 * answers from it. Seeded from stubs/server-data/ (seed.json + files/).
 *
 * <p>Point the app at host {@code http://127.0.0.1:<port>} and any version (the config's is
 * "v1"): HttpApiHelper asks for {@code host + "/" + version + function}. Every API path below is
 * {@code /<version>/r/...} and needs {@code Authorization: Bearer <any non-empty token>}.
 * Success is HTTP 200 whose body is the bare JSON the API class parses (HttpApiHelper itself
 * wraps it as Result code 10000 / content); failures are HTTP 4xx with
 * {"code": status, "msg": reason}, which the app sees as code -status. Unknown paths give 404.
 * Lists page with limit (default 18 stickers, 12 packs, 30 tags), page (&gt;= 1 wins) or after
 * (last id, or "score,dCount" for keyword searches), and filter by anim=0 (static only), tag,
 * include, keyword.
 * <pre>
 * GET  s/tabs/{news|tops|trendings|hds|hds/custom|templates|diys|shows}   t/tabs/stickers?tag=
 * GET  s/stickers/list/search?keyword=   s/stickerStyles/tabs/templateStickers
 * GET  s/stickers/{id}   s/stickers/{id}/relateds   s/templates/{id}/diys   g/groups/{id}/stickers
 * GET  u/users/{id}/{published/stickers|downloaded/stickers|stickers|following/stickers|following/packs}
 * POST s/stickers (JSON)   s/stickers/create/fromFile (multipart photoFile,id)   PUT s/stickers/{id}
 * POST s/stickers/{id}/operation {operation: download|like|share|report (tags kept as reportTags)|...}   s/stickers/{id}/topSearch/{tagId}
 * GET  p/tabs/{news|tops|top/shares|trendings|hds|hds/custom|hds/signal}   p/packs/list/search?keyword=
 * GET  p/packs/{id}   p/packs/{id}/relateds
 * POST p/packs (JSON)   p/packs/create/fromFile (multipart zipFile,id)   PUT p/packs/{id}
 * POST p/packs/{id}/operation {operation: download|like|share|star(score)|report|view|...}
 * GET  t/tags   t/tags/searchSuggest[?keyword=]   POST t/tag/{md5}/searchLog   t/tag/{tagId}/topResult/{stickerId}
 * POST u/users (register, answers the user + apiToken)   PUT u/users/{id} (404 if unknown)   POST u/users/device
 * GET  u/users/{id} (the user as kept, with its last device report as "device", 404 if unknown)
 * PUT|DELETE u/users/{id}/follow/{followId}   POST g/groups/waGroup/join
 * GET  u/users/suggest/wapush   u/users/suggest/push   (push messages)
 * GET|POST|DELETE b/bookmarks/{id}   POST b/bookmarks/{id}/subscribe   POST|DELETE b/bookmarks/{id}/stickers [ids]
 * GET  /files/...   images and pack zips, no auth; URLs in replies are absolute from the Host header
 * </pre>
 * Run: {@code java -cp target/classes:<deps> stubs.server.BackendStub [port] [dataDir]}.
 */
public final class BackendStub {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final StubStore store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public BackendStub() throws IOException {
        this(Paths.get("stubs", "server-data"));
    }

    public BackendStub(Path dataDir) throws IOException {
        store = new StubStore(dataDir);
        for (String tab : new String[]{"news", "tops", "trendings", "templates", "diys", "shows"}) {
            String list = tab;
            get("s/tabs/" + tab, c -> store.stickerList(list, null, c));
        }
        get("s/tabs/hds", c -> store.stickerList("hds", null, c));
        get("s/tabs/hds/custom", c -> store.stickerList("hds", null, c));
        get("t/tabs/stickers", c -> store.stickerList("tagged", null, c));
        get("s/stickers/list/search", c -> store.stickerList("search", null, c));
        get("s/stickerStyles/tabs/templateStickers", c -> store.stickerList("styleTemplates", null, c));
        get("s/stickers/{id}/relateds", c -> store.stickerList("relateds", c.var("id"), c));
        get("s/templates/{id}/diys", c -> store.stickerList("templateDiys", c.var("id"), c));
        get("g/groups/{id}/stickers", c -> store.stickerList("group", c.var("id"), c));
        get("u/users/{id}/following/stickers", c -> store.stickerList("following", c.var("id"), c));
        get("u/users/{id}/published/stickers", c -> store.stickerList("published", c.var("id"), c));
        get("u/users/{id}/downloaded/stickers", c -> store.stickerList("downloaded", c.var("id"), c));
        get("u/users/{id}/stickers", c -> store.stickerList("user", c.var("id"), c));
        get("s/stickers/{id}", c -> store.sticker(c.var("id")));
        route("POST", "s/stickers/create/fromFile", c -> {
            Map<String, StubCall.Part> parts = c.parts();
            StubCall.Part file = parts.get("photoFile");
            if (file == null || file.data.length == 0) throw new StubCall.Failure(400, "photoFile is required");
            return store.uploadStickerFile(StubCall.text(parts, "id"), file.filename, file.data);
        });
        route("POST", "s/stickers", c -> store.createSticker(c.jsonObject()));
        route("PUT", "s/stickers/{id}", c -> store.updateSticker(c.var("id"), c.jsonObject()));
        route("POST", "s/stickers/{id}/operation", c -> store.operateSticker(c.var("id"), c.jsonObject()));
        route("POST", "s/stickers/{id}/topSearch/{tagId}", c -> store.pickSearchResult(c.var("id")));

        get("p/tabs/news", c -> store.packList("news", null, c));
        get("p/tabs/tops", c -> store.packList("tops", null, c));
        get("p/tabs/top/shares", c -> store.packList("shares", null, c));
        get("p/tabs/trendings", c -> store.packList("trendings", null, c));
        for (String hd : new String[]{"p/tabs/hds", "p/tabs/hds/custom", "p/tabs/hds/signal"}) {
            get(hd, c -> store.packList("hds", null, c));
        }
        get("p/packs/list/search", c -> store.packList("search", null, c));
        get("p/packs/{id}/relateds", c -> store.packList("relateds", c.var("id"), c));
        get("u/users/{id}/following/packs", c -> store.packList("following", c.var("id"), c));
        get("p/packs/{id}", c -> store.pack(c.var("id")));
        route("POST", "p/packs/create/fromFile", c -> {
            Map<String, StubCall.Part> parts = c.parts();
            StubCall.Part file = parts.get("zipFile");
            if (file == null || file.data.length == 0) throw new StubCall.Failure(400, "zipFile is required");
            return store.uploadPackFile(StubCall.text(parts, "id"), file.filename, file.data);
        });
        route("POST", "p/packs", c -> store.createPack(c.jsonObject()));
        route("PUT", "p/packs/{id}", c -> store.updatePack(c.var("id"), c.jsonObject()));
        route("POST", "p/packs/{id}/operation", c -> store.operatePack(c.var("id"), c.jsonObject()));

        get("t/tags", store::tagList);
        get("t/tags/searchSuggest", store::suggestions);
        route("POST", "t/tag/{id}/searchLog", c -> store.logSearch(c.var("id"), c.jsonObject()));
        route("POST", "t/tag/{tagId}/topResult/{id}", c -> store.pickSearchResult(c.var("id")));

        route("POST", "u/users", c -> store.registerUser(c.jsonObject()));
        route("POST", "u/users/device", c -> {
            store.device(c.jsonObject());
            return ok("device recorded");
        });
        get("u/users/suggest/wapush", store::waPush);
        get("u/users/suggest/push", store::push);
        route("PUT", "u/users/{id}", c -> store.updateUser(c.var("id"), c.jsonObject()));
        get("u/users/{id}", c -> store.user(c.var("id")));
        route("PUT", "u/users/{id}/follow/{followId}", c -> {
            store.follow(c.var("id"), c.var("followId"), true);
            return ok("followed");
        });
        route("DELETE", "u/users/{id}/follow/{followId}", c -> {
            store.follow(c.var("id"), c.var("followId"), false);
            return ok("unfollowed");
        });
        route("POST", "g/groups/waGroup/join", c -> store.joinWaGroup(c.jsonObject()));

        get("b/bookmarks/{id}", c -> store.bookmark(c.var("id")));
        route("POST", "b/bookmarks/{id}", c -> store.createBookmark(c.var("id"), c.jsonObject()));
        route("DELETE", "b/bookmarks/{id}", c -> {
            store.deleteBookmark(c.var("id"));
            return ok("deleted");
        });
        route("POST", "b/bookmarks/{id}/subscribe", c -> store.subscribeBookmark(c.var("id"), c.jsonObject()));
        route("POST", "b/bookmarks/{id}/stickers", c -> store.bookmarkStickers(c.var("id"), c.jsonStringArray(), true));
        route("DELETE", "b/bookmarks/{id}/stickers", c -> store.bookmarkStickers(c.var("id"), c.jsonStringArray(), false));
    }

    /** Starts listening on 127.0.0.1; port 0 takes any free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendStub stub = args.length > 1 ? new BackendStub(Paths.get(args[1])) : new BackendStub();
        int bound = stub.start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + bound + " (API under /v1/r/..., any version)");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                byte[] data = store.file(URLDecoder.decode(path, StandardCharsets.UTF_8));
                if (data == null) {
                    sendJson(ex, 404, error(404, "no file " + path));
                } else {
                    send(ex, 200, contentType(path), data);
                }
                return;
            }
            String[] seg = path.replaceAll("^/+|/+$", "").split("/");
            if (seg.length < 3 || !seg[1].equals("r")) {
                sendJson(ex, 404, error(404, "unknown path " + path));
                return;
            }
            boolean pathKnown = false;
            for (Route route : routes) {
                Map<String, String> vars = route.match(seg);
                if (vars == null) continue;
                pathKnown = true;
                if (!route.method.equals(ex.getRequestMethod())) continue;
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
                    sendJson(ex, 401, error(401, "Authorization: Bearer <token> is required"));
                    return;
                }
                JsonElement reply = route.handler.handle(new StubCall(ex, vars));
                sendJson(ex, 200, absolute(reply, "http://" + host(ex)));
                return;
            }
            sendJson(ex, pathKnown ? 405 : 404, pathKnown
                    ? error(405, ex.getRequestMethod() + " not allowed on " + path)
                    : error(404, "unknown path " + path));
        } catch (StubCall.Failure f) {
            sendJson(ex, f.status, error(f.status, f.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + server.getAddress().getPort() : host;
    }

    /** Prefixes every "/files/..." string in the reply with the server's own base URL. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) out.add(absolute(item, base));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return out;
        }
        return e;
    }

    private static JsonObject ok(String msg) {
        return error(10000, msg);
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String contentType(String path) {
        if (path.endsWith(".webp")) return "image/webp";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private void get(String pattern, Handler handler) {
        route("GET", pattern, handler);
    }

    private void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    private interface Handler {
        JsonElement handle(StubCall call);
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String[] pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }

        /** Path variables when seg = [version, "r", ...pattern], else null. */
        Map<String, String> match(String[] seg) {
            if (seg.length != pattern.length + 2 || seg[0].isEmpty()) return null;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                String s = URLDecoder.decode(seg[i + 2], StandardCharsets.UTF_8);
                if (pattern[i].startsWith("{")) {
                    if (s.isEmpty()) return null;
                    vars.put(pattern[i].substring(1, pattern[i].length() - 1), s);
                } else if (!pattern[i].equals(s)) {
                    return null;
                }
            }
            return vars;
        }
    }
}
