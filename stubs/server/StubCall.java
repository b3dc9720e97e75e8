package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend: one request as the stand-in sees it. Query parameters, path
 * variables, the JSON body and multipart/form-data parts, with checks that throw {@link Failure}
 * (answered as an error reply).
 */
final class StubCall {
    /** Uploads larger than this are refused. */
    private static final int MAX_BODY = 8 * 1024 * 1024;

    private final Map<String, String> vars;
    private final Map<String, String> query = new HashMap<>();
    private final byte[] body;
    private final String contentType;

    StubCall(HttpExchange ex, Map<String, String> vars) throws IOException {
        this.vars = vars;
        this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(k), decode(v));
            }
        }
        this.body = readAll(ex.getRequestBody());
    }

    String var(String name) {
        return vars.get(name);
    }

    /** The query parameter, or null when absent or empty. */
    String query(String name) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    /** An integer query parameter: the default when absent, 400 when not a number in [min, max]. */
    int queryInt(String name, int def, int min, int max) {
        String v = query(name);
        if (v == null) return def;
        try {
            int n = (int) Long.parseLong(v.trim());
            if (n < min || n > max) throw new Failure(400, name + " must be between " + min + " and " + max);
            return n;
        } catch (NumberFormatException e) {
            throw new Failure(400, name + " must be a number");
        }
    }

    /** The body as a JSON object; an empty body reads as {}. 400 for anything else. */
    JsonObject jsonObject() {
        JsonElement e = json();
        if (e == null) return new JsonObject();
        if (!e.isJsonObject()) throw new Failure(400, "body must be a JSON object");
        return e.getAsJsonObject();
    }

    /** The body as a JSON array of strings. 400 for anything else. */
    JsonArray jsonStringArray() {
        JsonElement e = json();
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().isEmpty()) {
            throw new Failure(400, "body must be a non-empty JSON array of ids");
        }
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonPrimitive() || !item.getAsJsonPrimitive().isString()) {
                throw new Failure(400, "body must be a JSON array of strings");
            }
        }
        return e.getAsJsonArray();
    }

    private JsonElement json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return null;
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Failure(400, "body is not JSON");
        }
    }

    /** The multipart/form-data parts by field name; 400 when the body is not multipart. */
    Map<String, Part> parts() {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) throw new Failure(400, "body must be multipart/form-data");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            if (name != null) parts.put(name, new Part(attr(head, "filename"), data));
            at = next;
        }
        return parts;
    }

    /** A required multipart text field. */
    static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        String v = p == null ? null : new String(p.data, StandardCharsets.UTF_8).trim();
        if (v == null || v.isEmpty()) throw new Failure(400, name + " is required");
        return v;
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String seg : line.split(";")) {
                seg = seg.trim();
                if (seg.startsWith(key + "=")) return seg.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) throw new Failure(413, "body too large");
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** One multipart part: its file name (null for a plain field) and bytes. */
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** Answered as HTTP {@code status} with {"code": status, "msg": message}. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }
}
