// Stand-in servers for tests and the start example: one HTTP request as the stub's handlers see it.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Method, path, path and query parameters, headers, body; the JSON, form and multipart readers. */
public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> pathParams;
    /** Every value of every query key, in order; repeated keys (ancestor-id=a&ancestor-id=b) keep all. */
    public final Map<String, List<String>> query;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final byte[] body;
    /** The id of the user behind the bearer token; null on public routes without one. */
    public final String userId;

    Request(String method, String path, Map<String, String> pathParams, String rawQuery,
            Map<String, String> headers, byte[] body, String userId) {
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.query = parseForm(rawQuery);
        this.headers = headers;
        this.body = body;
        this.userId = userId;
    }

    public String param(String name) { return pathParams.get(name); }

    /** First value of a query key, or null when absent. */
    public String q(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** All values of a query key (empty when absent). */
    public List<String> qs(String name) { return query.getOrDefault(name, Collections.emptyList()); }

    /** A query key as int, or def when absent or not a number. */
    public int qInt(String name, int def) {
        try { return Integer.parseInt(q(name)); } catch (RuntimeException e) { return def; }
    }

    public String header(String name) { return headers.get(name.toLowerCase()); }

    public String text() { return new String(body, StandardCharsets.UTF_8); }

    /** The body parsed as JSON (JsonNull for an empty body). */
    public JsonElement json() {
        JsonElement e = new Gson().fromJson(text(), JsonElement.class);
        return e == null ? com.google.gson.JsonNull.INSTANCE : e;
    }

    public JsonObject jsonObject() { return json().getAsJsonObject(); }

    /** An application/x-www-form-urlencoded body: first value of a key, or null. */
    public String form(String name) {
        List<String> v = parseForm(text()).get(name);
        return v == null ? null : v.get(0);
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] bytes;
        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name; this.filename = filename; this.contentType = contentType; this.bytes = bytes;
        }
    }

    /** The parts of a multipart body, in order (empty if the body is not multipart). */
    public List<Part> parts() {
        List<Part> parts = new ArrayList<>();
        String ct = header("content-type");
        int b = ct == null ? -1 : ct.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String name = null, filename = null, type = null;
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            parts.add(new Part(name, filename, type, Arrays.copyOfRange(body, headerEnd + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    private static String attr(String line, String key) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
}
