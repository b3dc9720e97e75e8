/*
 * Keeps stickers, packs, tags, users, groups, bookmarks, device reports, follows, downloads and
 * file bytes in in-memory maps; the constructor loads the files folder and seed.json, and builds a
 * zip with a contents.json for each seeded pack. The synchronized methods change or read that
 * state and mostly hand back deep copies, so callers cannot alter what the maps hold. List calls
 * filter and sort the current objects, then cut one page by page number or by an "after" cursor. A
 * shared counter numbers short ids and tokens. Files uploaded before their sticker or pack exists
 * are held and applied once it is created, and bad input is rejected with a StubCall.Failure that
 * carries an HTTP-style status code.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend: everything it knows, in memory. Seeded from
 * stubs/server-data/seed.json and stubs/server-data/files/, then changed by what clients send.
 * Models are kept as the JSON the app parses (Gson field names of OnlineSticker,
 * OnlineStickerPack, OnlineTag, User); file URLs are kept as "/files/..." paths and made absolute
 * by the router. Every public method is synchronized and returns copies.
 */
final class StubStore {
    private static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9._-]{1,100}");
    private static final Set<String> STICKER_COUNTS = new HashSet<>(Arrays.asList(
            "dCount", "lCount", "sCount", "rCount", "bCount", "cCount", "thumbup", "favor"));
    private static final Set<String> PACK_COUNTS = new HashSet<>(Arrays.asList(
            "dCount", "lCount", "sCount", "rCount", "vCount", "rating"));

    private final Map<String, JsonObject> stickers = new LinkedHashMap<>();
    private final Map<String, JsonObject> packs = new LinkedHashMap<>();
    private final Map<String, JsonObject> tags = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> bookmarks = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    /** userId -> ids of the users they follow. */
    private final Map<String, Set<String>> follows = new HashMap<>();
    /** userId -> sticker ids they downloaded, oldest first. */
    private final Map<String, Set<String>> downloads = new HashMap<>();
    /** sticker id -> file URL uploaded before the sticker itself was posted. */
    private final Map<String, String> pendingStickerFiles = new HashMap<>();
    /** pack id -> URLs of the files unpacked from its uploaded zip. */
    private final Map<String, List<String>> packFiles = new HashMap<>();
    /** "/files/..." path -> bytes. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonArray waPush;
    private final JsonArray push;
    private long seq;

    StubStore(Path dataDir) throws IOException {
        try (Stream<Path> list = Files.list(dataDir.resolve("files"))) {
            for (Path f : list.collect(Collectors.toList())) {
                files.put("/files/" + f.getFileName(), Files.readAllBytes(f));
            }
        }
        JsonObject seed = JsonParser.parseString(
                new String(Files.readAllBytes(dataDir.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(str(u, "id"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            groups.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("packs")) {
            seedPack(e.getAsJsonObject(), now - 3_600_000L * i++);
        }
        waPush = seed.getAsJsonArray("wapush");
        push = seed.getAsJsonArray("push");
    }

    private void seedPack(JsonObject src, long time) throws IOException {
        String id = str(src, "identifier");
        JsonObject author = authorOf(str(src, "authorId"));
        JsonObject p = new JsonObject();
        for (String k : Arrays.asList("identifier", "name", "trayImageFile", "tags", "isHD", "anim", "dCount", "lCount", "sCount", "score")) {
            p.add(k, src.get(k));
        }
        p.add("author", author);
        p.addProperty("shortId", "p" + (++seq));
        p.addProperty("shareLink", "");
        p.addProperty("downloadUrl", "/files/packs/" + id + ".zip");
        p.addProperty("allowSearch", 1);
        p.addProperty("valid", true);
        p.addProperty("state", 0);
        p.addProperty("updateTime", time);
        p.addProperty("timestamp", time);
        JsonArray summary = new JsonArray();
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        JsonArray contentsStickers = new JsonArray();
        long total = 0;
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            int j = 0;
            for (JsonElement e : src.getAsJsonArray("stickers")) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                s.remove("colour");
                String url = str(s, "original");
                byte[] data = files.get(url);
                if (data == null) throw new IOException("seed image missing: " + url);
                s.addProperty("thumbnail", url);
                s.addProperty("authorId", str(author, "id"));
                s.addProperty("authorName", str(author, "name"));
                s.addProperty("authorAvatar", str(author, "avartar"));
                s.addProperty("size", data.length);
                s.addProperty("anim", (long) num(p, "anim"));
                s.addProperty("allowSearch", 1);
                s.addProperty("valid", true);
                s.addProperty("classification", id.replace("pack_", ""));
                s.addProperty("packId", id);
                s.addProperty("groupId", str(users.get(str(author, "id")), "groupId"));
                s.addProperty("shortId", "s" + (++seq));
                s.addProperty("updateTime", time - 60_000L * j++);
                stickers.put(str(s, "id"), s);
                for (JsonElement t : s.getAsJsonArray("tags")) tagFor(t.getAsString(), url);
                summary.add(stickerSummary(str(s, "id"), url));
                String fileName = str(s, "id") + ".webp";
                zip.putNextEntry(new ZipEntry(id + "/" + fileName));
                zip.write(data);
                JsonObject cs = new JsonObject();
                cs.addProperty("image_file", fileName);
                cs.add("emojis", s.get("emojis"));
                contentsStickers.add(cs);
                total += data.length;
            }
            String tray = str(p, "trayImageFile").substring("/files/".length());
            zip.putNextEntry(new ZipEntry(id + "/" + tray));
            zip.write(files.get(str(p, "trayImageFile")));
            JsonObject contents = new JsonObject();
            contents.addProperty("identifier", id);
            contents.addProperty("name", str(p, "name"));
            contents.addProperty("publisher", str(author, "name"));
            contents.addProperty("tray_image_file", tray);
            contents.addProperty("image_data_version", "1");
            contents.add("stickers", contentsStickers);
            JsonArray contentsFile = new JsonArray();
            contentsFile.add(contents);
            zip.putNextEntry(new ZipEntry(id + "/contents.json"));
            zip.write(contentsFile.toString().getBytes(StandardCharsets.UTF_8));
        }
        for (JsonElement t : p.getAsJsonArray("tags")) tagFor(t.getAsString(), str(p, "trayImageFile"));
        p.add("stickers", summary);
        p.addProperty("totalSize", total);
        files.put("/files/packs/" + id + ".zip", zipBytes.toByteArray());
        packs.put(id, p);
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized JsonObject uploadStickerFile(String id, String filename, byte[] data) {
        safeId(id);
        String url = putUpload(id, filename, data);
        JsonObject s = stickers.get(id);
        if (s == null) {
            pendingStickerFiles.put(id, url);
            JsonObject r = new JsonObject();
            r.addProperty("id", id);
            r.addProperty("original", url);
            return r;
        }
        s.addProperty("original", url);
        s.addProperty("thumbnail", url);
        s.addProperty("size", data.length);
        return s.deepCopy();
    }

    synchronized JsonObject uploadPackFile(String id, String filename, byte[] data) {
        safeId(id);
        String url = putUpload(id, filename, data);
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            List<String> unpacked = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) continue;
                    unpacked.add(putUpload(id, entry.getName(), zip.readAllBytes()));
                }
            } catch (IOException e) {
                throw new StubCall.Failure(400, "zipFile is not a readable zip");
            }
            packFiles.put(id, unpacked);
            JsonObject p = packs.get(id);
            if (p != null) applyPackFiles(p);
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("downloadUrl", url);
        return r;
    }

    /** Stores an upload under /files/up/&lt;id&gt;/&lt;file name&gt; and returns that path. */
    private String putUpload(String id, String filename, byte[] data) {
        String name = filename == null ? "" : filename.substring(filename.replace('\\', '/').lastIndexOf('/') + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.startsWith(".")) name = "file" + name;
        String path = "/files/up/" + id + "/" + name;
        files.put(path, data);
        return path;
    }

    private void applyPackFiles(JsonObject p) {
        List<String> unpacked = packFiles.get(str(p, "identifier"));
        if (unpacked == null) return;
        JsonArray summary = new JsonArray();
        long total = 0;
        for (String url : unpacked) {
            if (url.endsWith(".webp")) {
                String name = url.substring(url.lastIndexOf('/') + 1);
                summary.add(stickerSummary(str(p, "identifier") + "_" + name.substring(0, name.length() - 5), url));
                total += files.get(url).length;
            } else if (url.endsWith(".png")) {
                p.addProperty("trayImageFile", url);
            }
        }
        p.add("stickers", summary);
        p.addProperty("totalSize", total);
    }

    synchronized JsonObject sticker(String id) {
        return stickerRef(id).deepCopy();
    }

    /** One page of a sticker list; {@code ref} is the id in the path, when the list has one. */
    synchronized JsonArray stickerList(String list, String ref, StubCall c) {
        int anim = c.queryInt("anim", 1, 0, 1);
        String tag = c.query("tag");
        String keyword = c.query("keyword");
        Set<String> include = includeTags(c.query("include"));
        Predicate<JsonObject> base = s -> num(s, "isDelete") != 1
                && (anim == 1 || num(s, "anim") == 0)
                && (tag == null || hasTag(s, tag))
                && (include.isEmpty() || include.stream().anyMatch(t -> hasTag(s, t)));
        Predicate<JsonObject> open = base.and(s -> num(s, "allowSearch") == 1);
        Comparator<JsonObject> newest = Comparator.comparingDouble((JsonObject s) -> -num(s, "updateTime"));
        Comparator<JsonObject> order = newest;
        Predicate<JsonObject> keep;
        boolean scoreCursor = false;
        switch (list) {
            case "news":
            case "tagged":
                keep = open;
                break;
            case "tops":
                keep = open;
                order = Comparator.comparingDouble((JsonObject s) -> -num(s, "dCount"));
                break;
            case "trendings":
                keep = open;
                order = Comparator.comparingDouble((JsonObject s) -> -(num(s, "lCount") + num(s, "sCount")));
                break;
            case "hds":
                keep = open.and(s -> num(s, "isHD") == 1);
                break;
            case "templates":
                keep = open.and(s -> num(s, "isTemplate") == 1 || num(s, "isTemplate") == 3);
                break;
            case "diys":
                keep = open.and(s -> !str(s, "templateId").isEmpty() || num(s, "diyFlag") == 1);
                break;
            case "shows":
                keep = open.and(s -> num(s, "isFeature") == 1);
                break;
            case "styleTemplates":
                keep = open.and(s -> !str(s, "styleContent").isEmpty());
                break;
            case "search":
                if (keyword == null) throw new StubCall.Failure(400, "keyword is required");
                keep = open.and(s -> stickerMatches(s, keyword));
                order = Comparator.comparingDouble((JsonObject s) -> -num(s, "score"))
                        .thenComparingDouble(s -> -num(s, "dCount"));
                scoreCursor = true;
                break;
            case "following": {
                Set<String> followed = follows.getOrDefault(ref, new HashSet<>());
                keep = open.and(s -> followed.contains(str(s, "authorId")));
                break;
            }
            case "templateDiys":
                stickerRef(ref);
                keep = open.and(s -> ref.equals(str(s, "templateId")));
                break;
            case "published":
                keep = base.and(s -> ref.equals(str(s, "authorId")));
                break;
            case "user":
                keep = open.and(s -> ref.equals(str(s, "authorId")));
                break;
            case "group":
                keep = open.and(s -> ref.equals(str(s, "groupId")));
                break;
            case "downloaded": {
                List<String> ids = new ArrayList<>(downloads.getOrDefault(ref, new LinkedHashSet<>()));
                List<JsonObject> items = new ArrayList<>();
                for (int i = ids.size() - 1; i >= 0; i--) {
                    JsonObject s = stickers.get(ids.get(i));
                    if (s != null && base.test(s)) items.add(s);
                }
                return page(items, c, 18, "id", false);
            }
            case "relateds": {
                JsonObject target = stickerRef(ref);
                Set<String> own = tagSet(target);
                keep = open.and(s -> !ref.equals(str(s, "id"))
                        && (str(s, "packId").equals(str(target, "packId")) && !str(s, "packId").isEmpty()
                        || tagSet(s).stream().anyMatch(own::contains)));
                order = Comparator.comparingLong((JsonObject s) -> -tagSet(s).stream().filter(own::contains).count())
                        .thenComparingDouble(s -> -num(s, "dCount"));
                break;
            }
            default:
                throw new IllegalArgumentException(list);
        }
        List<JsonObject> items = stickers.values().stream().filter(keep)
                .sorted(order.thenComparing(s -> str(s, "id"))).collect(Collectors.toList());
        return page(items, c, 18, "id", scoreCursor);
    }

    synchronized JsonObject createSticker(JsonObject body) {
        String id = safeId(required(body, "id"));
        String authorId = required(body, "authorId");
        JsonObject s = stickers.get(id);
        if (s != null && !authorId.equals(str(s, "authorId"))) {
            throw new StubCall.Failure(403, "sticker " + id + " belongs to another author");
        }
        if (s == null) {
            s = new JsonObject();
            for (String k : STICKER_COUNTS) s.addProperty(k, 0);
            s.addProperty("shortId", "s" + (++seq));
            s.addProperty("shareLink", "");
            s.add("tags", new JsonArray());
            s.add("emojis", new JsonArray());
            s.addProperty("valid", true);
            s.addProperty("isDelete", 0);
            s.addProperty("score", 0);
            String url = pendingStickerFiles.remove(id);
            s.addProperty("original", url == null ? "" : url);
            s.addProperty("thumbnail", url == null ? "" : url);
            if (url != null) s.addProperty("size", files.get(url).length);
            stickers.put(id, s);
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!STICKER_COUNTS.contains(e.getKey())) s.add(e.getKey(), e.getValue());
        }
        s.addProperty("updateTime", System.currentTimeMillis());
        return s.deepCopy();
    }

    synchronized JsonObject updateSticker(String id, JsonObject body) {
        JsonObject s = stickerRef(id);
        if (body.size() == 0) throw new StubCall.Failure(400, "nothing to update");
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("authorId") || STICKER_COUNTS.contains(k)) {
                throw new StubCall.Failure(400, k + " cannot be changed");
            }
            if (k.equals("tags")) stringArray(body, k);
            s.add(k, e.getValue());
        }
        return s.deepCopy();
    }

    /** download/like/share/... : bumps the count the detail shows and returns the sticker; a report's reasons are kept as reportTags. */
    synchronized JsonObject operateSticker(String id, JsonObject body) {
        JsonObject s = stickerRef(id);
        String op = required(body, "operation");
        String count;
        switch (op) {
            case "download": count = "dCount"; break;
            case "like":
            case "likevote": count = "lCount"; break;
            case "share": count = "sCount"; break;
            case "report":
            case "reportCopyright": count = "rCount"; break;
            case "bookmark": count = "bCount"; break;
            case "upvote":
            case "thumbup": count = "thumbup"; break;
            case "favor": count = "favor"; break;
            case "downvote":
            case "damage": count = null; break;
            default: throw new StubCall.Failure(400, "unknown operation " + op);
        }
        if (count != null) s.addProperty(count, (long) num(s, count) + 1);
        if (op.equals("report") && body.has("tags")) s.add("reportTags", body.get("tags"));
        String userId = str(body, "userId");
        if (op.equals("download") && !userId.isEmpty()) {
            downloads.computeIfAbsent(userId, k -> new LinkedHashSet<>()).remove(id);
            downloads.get(userId).add(id);
        }
        return s.deepCopy();
    }

    /** A search hit the user picked: raises the sticker's score, which orders search results. */
    synchronized JsonObject pickSearchResult(String stickerId) {
        JsonObject s = stickerRef(stickerId);
        s.addProperty("score", num(s, "score") + 1);
        return s.deepCopy();
    }

    private JsonObject stickerRef(String id) {
        JsonObject s = id == null ? null : stickers.get(id);
        if (s == null) throw new StubCall.Failure(404, "no sticker " + id);
        return s;
    }

    private boolean stickerMatches(JsonObject s, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        JsonObject pack = packs.get(str(s, "packId"));
        return tagSet(s).stream().anyMatch(t -> t.contains(k))
                || str(s, "classification").toLowerCase(Locale.ROOT).contains(k)
                || str(s, "authorName").toLowerCase(Locale.ROOT).contains(k)
                || pack != null && str(pack, "name").toLowerCase(Locale.ROOT).contains(k);
    }

    synchronized JsonObject pack(String id) {
        return packRef(id).deepCopy();
    }

    synchronized JsonArray packList(String list, String ref, StubCall c) {
        int anim = c.queryInt("anim", 1, 0, 1);
        String keyword = c.query("keyword");
        Predicate<JsonObject> open = p -> num(p, "allowSearch") == 1 && (anim == 1 || num(p, "anim") == 0);
        Comparator<JsonObject> order = Comparator.comparingDouble((JsonObject p) -> -num(p, "updateTime"));
        Predicate<JsonObject> keep = open;
        boolean scoreCursor = false;
        switch (list) {
            case "news":
                break;
            case "tops":
                order = Comparator.comparingDouble((JsonObject p) -> -num(p, "dCount"));
                break;
            case "shares":
                order = Comparator.comparingDouble((JsonObject p) -> -num(p, "sCount"));
                break;
            case "trendings":
                order = Comparator.comparingDouble((JsonObject p) -> -num(p, "lCount"));
                break;
            case "hds":
                keep = open.and(p -> num(p, "isHD") == 1);
                break;
            case "search": {
                if (keyword == null) throw new StubCall.Failure(400, "keyword is required");
                String k = keyword.toLowerCase(Locale.ROOT);
                keep = open.and(p -> str(p, "name").toLowerCase(Locale.ROOT).contains(k)
                        || tagSet(p).stream().anyMatch(t -> t.contains(k))
                        || str(p.getAsJsonObject("author"), "name").toLowerCase(Locale.ROOT).contains(k));
                order = Comparator.comparingDouble((JsonObject p) -> -num(p, "score"))
                        .thenComparingDouble(p -> -num(p, "dCount"));
                scoreCursor = true;
                break;
            }
            case "relateds": {
                Set<String> own = tagSet(packRef(ref));
                keep = open.and(p -> !ref.equals(str(p, "identifier")) && tagSet(p).stream().anyMatch(own::contains));
                break;
            }
            case "following": {
                Set<String> followed = follows.getOrDefault(ref, new HashSet<>());
                keep = open.and(p -> followed.contains(str(p.getAsJsonObject("author"), "id")));
                break;
            }
            default:
                throw new IllegalArgumentException(list);
        }
        List<JsonObject> items = packs.values().stream().filter(keep)
                .sorted(order.thenComparing(p -> str(p, "identifier"))).collect(Collectors.toList());
        return page(items, c, 12, "identifier", scoreCursor);
    }

    synchronized JsonObject createPack(JsonObject body) {
        String id = safeId(required(body, "identifier"));
        String name = required(body, "name");
        JsonObject preview = body.has("preview") && body.get("preview").isJsonObject()
                ? body.getAsJsonObject("preview") : new JsonObject();
        String authorId = str(preview, "authorId");
        JsonObject p = packs.get(id);
        if (p != null && !authorId.equals(str(p.getAsJsonObject("author"), "id"))) {
            throw new StubCall.Failure(403, "pack " + id + " belongs to another author");
        }
        if (p == null) {
            p = new JsonObject();
            for (String k : Arrays.asList("dCount", "lCount", "sCount")) p.addProperty(k, 0);
            p.addProperty("shortId", "p" + (++seq));
            p.addProperty("shareLink", "");
            p.add("tags", new JsonArray());
            p.add("stickers", new JsonArray());
            p.addProperty("valid", true);
            p.addProperty("state", 0);
            p.addProperty("isHD", 0);
            p.addProperty("score", 0);
            packs.put(id, p);
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("preview") && !PACK_COUNTS.contains(e.getKey())) p.add(e.getKey(), e.getValue());
        }
        p.addProperty("identifier", id);
        p.addProperty("name", name);
        JsonObject author = new JsonObject();
        author.addProperty("id", authorId);
        author.addProperty("name", str(preview, "author"));
        author.addProperty("avartar", str(preview, "authorAvartar"));
        p.add("author", author);
        String url = str(body, "downloadUrl");
        int at = url.indexOf("/files/");
        if (at > 0) p.addProperty("downloadUrl", url.substring(at));
        long now = System.currentTimeMillis();
        p.addProperty("updateTime", now);
        if (!p.has("timestamp")) p.addProperty("timestamp", now);
        applyPackFiles(p);
        return p.deepCopy();
    }

    synchronized JsonObject updatePack(String id, JsonObject body) {
        JsonObject p = packRef(id);
        JsonObject author = p.getAsJsonObject("author");
        String userId = str(body, "userId");
        if (!userId.isEmpty() && !userId.equals(str(author, "id"))) {
            throw new StubCall.Failure(403, "only the author may change pack " + id);
        }
        if (body.has("name") && str(body, "name").trim().isEmpty()) throw new StubCall.Failure(400, "name is empty");
        if (body.has("tags")) stringArray(body, "tags");
        if (body.has("allowSearch")) {
            double v = num(body, "allowSearch");
            if (v != 0 && v != 1) throw new StubCall.Failure(400, "allowSearch must be 0 or 1");
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("userId")) continue;
            if (k.equals("identifier") || k.equals("author") || k.equals("stickers") || PACK_COUNTS.contains(k)) {
                throw new StubCall.Failure(400, k + " cannot be changed");
            }
            if (k.equals("fbName") || k.equals("insName")) author.add(k, e.getValue());
            else p.add(k, e.getValue());
        }
        p.addProperty("updateTime", System.currentTimeMillis());
        return p.deepCopy();
    }

    synchronized JsonObject operatePack(String id, JsonObject body) {
        JsonObject p = packRef(id);
        String op = required(body, "operation");
        String count;
        switch (op) {
            case "download": count = "dCount"; break;
            case "like": count = "lCount"; break;
            case "share": count = "sCount"; break;
            case "report":
            case "reportCopyright": count = "rCount"; break;
            case "view": count = "vCount"; break;
            case "active":
            case "damage": count = null; break;
            case "star": {
                double score = num(body, "score");
                if (score < 1 || score > 5) throw new StubCall.Failure(400, "score must be 1 to 5");
                JsonObject rating = p.has("rating") ? p.getAsJsonObject("rating") : new JsonObject();
                double n = num(rating, "numRatings");
                rating.addProperty("averageScore", (num(rating, "averageScore") * n + score) / (n + 1));
                rating.addProperty("numRatings", (long) n + 1);
                p.add("rating", rating);
                count = null;
                break;
            }
            default: throw new StubCall.Failure(400, "unknown operation " + op);
        }
        if (count != null) p.addProperty(count, (long) num(p, count) + 1);
        return p.deepCopy();
    }

    private JsonObject packRef(String id) {
        JsonObject p = id == null ? null : packs.get(id);
        if (p == null) throw new StubCall.Failure(404, "no pack " + id);
        return p;
    }

    synchronized JsonArray tagList(StubCall c) {
        return page(new ArrayList<>(tags.values()), c, 30, "id", false);
    }

    /** Tags by how often they are used and searched, filtered by an optional keyword. */
    synchronized JsonArray suggestions(StubCall c) {
        String keyword = c.query("keyword");
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<JsonObject> items = tags.values().stream()
                .filter(t -> str(t, "name").toLowerCase(Locale.ROOT).contains(k))
                .sorted(Comparator.comparingDouble((JsonObject t) -> -num(t, "count")))
                .collect(Collectors.toList());
        return page(items, c, 20, "id", false);
    }

    /** A searched keyword: counted on its tag, which is created when new. */
    synchronized JsonObject logSearch(String id, JsonObject body) {
        String name = required(body, "name").trim();
        if (!md5(name.toLowerCase(Locale.ROOT)).equalsIgnoreCase(id)) {
            throw new StubCall.Failure(400, "tag id must be the md5 of the lowercased name");
        }
        String image = stickers.values().stream().filter(s -> stickerMatches(s, name))
                .map(s -> str(s, "thumbnail")).findFirst().orElse("");
        JsonObject t = tagFor(name, image);
        t.addProperty("searchCount", (long) num(t, "searchCount") + 1);
        return t.deepCopy();
    }

    private JsonObject tagFor(String name, String imageUrl) {
        String id = md5(name.toLowerCase(Locale.ROOT));
        JsonObject t = tags.get(id);
        if (t == null) {
            t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("name", name);
            t.addProperty("icon", imageUrl);
            t.addProperty("imageUrl", imageUrl);
            t.addProperty("count", 0);
            tags.put(id, t);
        }
        t.addProperty("count", (long) num(t, "count") + 1);
        return t;
    }

    synchronized JsonObject registerUser(JsonObject body) {
        String id = safeId(required(body, "id"));
        JsonObject u = users.computeIfAbsent(id, k -> new JsonObject());
        for (Map.Entry<String, JsonElement> e : body.entrySet()) u.add(e.getKey(), e.getValue());
        if (!u.has("role")) u.addProperty("role", 0);
        if (str(u, "groupId").isEmpty()) u.addProperty("groupId", groups.keySet().iterator().next());
        u.addProperty("apiToken", "stub-" + id + "-" + (++seq));
        return userView(u);
    }

    synchronized JsonObject updateUser(String id, JsonObject body) {
        JsonObject u = users.get(id);
        if (u == null) throw new StubCall.Failure(404, "no user " + id);
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("apiToken")) u.add(e.getKey(), e.getValue());
        }
        return userView(u);
    }

    synchronized JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new StubCall.Failure(404, "no user " + id);
        JsonObject v = userView(u);
        if (devices.containsKey(id)) v.add("device", devices.get(id).deepCopy());
        return v;
    }

    private JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy();
        String id = str(u, "id");
        v.addProperty("followings", follows.getOrDefault(id, new HashSet<>()).size());
        v.addProperty("followers", follows.values().stream().filter(s -> s.contains(id)).count());
        JsonObject g = groups.get(str(u, "groupId"));
        if (g != null) v.add("group", groupView(g));
        return v;
    }

    synchronized void follow(String userId, String followId, boolean on) {
        if (userId.equals(followId)) throw new StubCall.Failure(400, "a user cannot follow themselves");
        if (on) follows.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(followId);
        else if (!follows.getOrDefault(userId, new HashSet<>()).remove(followId)) {
            throw new StubCall.Failure(404, userId + " does not follow " + followId);
        }
    }

    /** Keeps the uid's last report, with "reports": how many it sent. */
    synchronized void device(JsonObject body) {
        body.addProperty("reports", (long) num(devices.get(required(body, "uid")), "reports") + 1);
        devices.put(str(body, "uid"), body);
    }

    synchronized JsonObject joinWaGroup(JsonObject body) {
        String userId = required(body, "userId");
        JsonObject u = users.get(userId);
        String groupId = u == null || str(u, "groupId").isEmpty() ? groups.keySet().iterator().next() : str(u, "groupId");
        JsonObject g = groups.get(groupId);
        if (g == null) throw new StubCall.Failure(404, "no group " + groupId);
        JsonArray members = g.has("members") ? g.getAsJsonArray("members") : new JsonArray();
        if (!members.contains(new JsonPrimitive(userId))) members.add(userId);
        g.add("members", members);
        return groupView(g);
    }

    private static JsonObject groupView(JsonObject g) {
        JsonObject v = g.deepCopy();
        v.remove("members");
        return v;
    }

    synchronized JsonArray waPush(StubCall c) {
        return first(waPush, c.queryInt("limit", 10, 1, 100));
    }

    synchronized JsonArray push(StubCall c) {
        return first(push, c.queryInt("limit", 6, 1, 100));
    }

    private static JsonArray first(JsonArray all, int n) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(n, all.size()); i++) out.add(all.get(i).deepCopy());
        return out;
    }

    synchronized JsonObject bookmark(String id) {
        return bookmarkRef(id).deepCopy();
    }

    synchronized JsonObject createBookmark(String id, JsonObject body) {
        safeId(id);
        String name = required(body, "name");
        JsonObject authorInfo = body.has("authorInfo") && body.get("authorInfo").isJsonObject()
                ? body.getAsJsonObject("authorInfo") : new JsonObject();
        JsonObject b = bookmarks.get(id);
        if (b != null && !str(authorInfo, "id").equals(str(b.getAsJsonObject("authorInfo"), "id"))) {
            throw new StubCall.Failure(403, "bookmark " + id + " belongs to another user");
        }
        if (b == null) {
            b = new JsonObject();
            b.addProperty("id", id);
            b.add("stickers", new JsonArray());
            b.add("subscribers", new JsonArray());
            b.addProperty("createTime", System.currentTimeMillis());
            bookmarks.put(id, b);
        }
        b.addProperty("name", name);
        b.add("authorInfo", authorInfo);
        b.addProperty("allowSearch", body.has("allowSearch") ? (long) num(body, "allowSearch") : 1);
        if (body.has("contentLang")) b.add("contentLang", body.get("contentLang"));
        b.addProperty("updateTime", System.currentTimeMillis());
        return b.deepCopy();
    }

    synchronized void deleteBookmark(String id) {
        if (bookmarks.remove(id) == null) throw new StubCall.Failure(404, "no bookmark " + id);
    }

    synchronized JsonObject subscribeBookmark(String id, JsonObject body) {
        JsonObject b = bookmarkRef(id);
        JsonPrimitive user = new JsonPrimitive(required(body, "userId"));
        JsonArray subs = b.getAsJsonArray("subscribers");
        if (!subs.contains(user)) subs.add(user);
        return b.deepCopy();
    }

    synchronized JsonObject bookmarkStickers(String id, JsonArray ids, boolean add) {
        JsonObject b = bookmarkRef(id);
        JsonArray list = b.getAsJsonArray("stickers");
        if (add) {
            for (JsonElement e : ids) stickerRef(e.getAsString());
        }
        for (JsonElement e : ids) {
            if (!add) list.remove(e);
            else if (!list.contains(e)) list.add(e);
        }
        b.addProperty("updateTime", System.currentTimeMillis());
        return b.deepCopy();
    }

    private JsonObject bookmarkRef(String id) {
        JsonObject b = bookmarks.get(id);
        if (b == null) throw new StubCall.Failure(404, "no bookmark " + id);
        return b;
    }

    /**
     * One page: with page &gt;= 1 it starts at (page - 1) * limit; otherwise after the item whose id
     * (or, for keyword searches, "score,dCount" as the app formats it) equals "after". An
     * unknown cursor gives an empty page.
     */
    private static JsonArray page(List<JsonObject> items, StubCall c, int defLimit, String idKey, boolean scoreCursor) {
        int limit = c.queryInt("limit", defLimit, 1, 100);
        int page = c.queryInt("page", 0, 0, 1_000_000);
        String after = c.query("after");
        int from = 0;
        if (page >= 1) {
            from = (page - 1) * limit;
        } else if (after != null) {
            from = items.size();
            for (int i = items.size() - 1; i >= 0; i--) {
                JsonObject o = items.get(i);
                String key = scoreCursor ? (float) num(o, "score") + "," + (long) num(o, "dCount") : null;
                if (after.equals(str(o, idKey)) || after.equals(key)) {
                    from = i + 1;
                    break;
                }
            }
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(items.size(), (long) from + limit); i++) out.add(items.get(i).deepCopy());
        return out;
    }

    private JsonObject authorOf(String userId) {
        JsonObject u = users.get(userId);
        JsonObject a = new JsonObject();
        a.addProperty("id", userId);
        a.addProperty("name", str(u, "name"));
        a.addProperty("avartar", str(u, "photoUrl"));
        a.addProperty("website", str(u, "website"));
        a.addProperty("artist", 0);
        return a;
    }

    private static JsonObject stickerSummary(String id, String url) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("original", url);
        o.addProperty("thumbnail", url);
        return o;
    }

    /** "include" arrives as the string of a list: ["a","b"] or [a, b]. */
    private static Set<String> includeTags(String raw) {
        Set<String> out = new HashSet<>();
        if (raw == null) return out;
        for (String t : raw.replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!t.trim().isEmpty()) out.add(t.trim().toLowerCase(Locale.ROOT));
        }
        return out;
    }

    private static boolean hasTag(JsonObject o, String tag) {
        return tagSet(o).contains(tag.toLowerCase(Locale.ROOT));
    }

    private static Set<String> tagSet(JsonObject o) {
        Set<String> out = new HashSet<>();
        JsonElement t = o.get("tags");
        if (t != null && t.isJsonArray()) {
            for (JsonElement e : t.getAsJsonArray()) {
                if (e.isJsonPrimitive()) out.add(e.getAsString().toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    private static void stringArray(JsonObject body, String key) {
        JsonElement e = body.get(key);
        boolean ok = e != null && e.isJsonArray();
        if (ok) {
            for (JsonElement item : e.getAsJsonArray()) {
                ok &= item.isJsonPrimitive() && item.getAsJsonPrimitive().isString();
            }
        }
        if (!ok) throw new StubCall.Failure(400, key + " must be an array of strings");
    }

    private static String safeId(String id) {
        if (id == null || !SAFE_ID.matcher(id).matches() || id.startsWith(".")) {
            throw new StubCall.Failure(400, "bad id " + id);
        }
        return id;
    }

    private static String required(JsonObject o, String key) {
        String v = str(o, key);
        if (v.trim().isEmpty()) throw new StubCall.Failure(400, key + " is required");
        return v;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            throw new StubCall.Failure(400, key + " must be a number");
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
