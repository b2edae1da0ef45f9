// Stand-in servers for tests and the start example: the answer a stub handler gives.
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Status, content type, body bytes and extra headers. */
public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] bytes;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public static Reply json(JsonElement body) { return json(200, body); }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json;charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An empty answer with this status (404, 204, ...). */
    public static Reply status(int status) { return new Reply(status, null, null); }

    /** A JSON error body {"error": code}, as OAuth endpoints answer. */
    public static Reply error(int status, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return json(status, o);
    }

    public static Reply bytes(String contentType, byte[] bytes) { return new Reply(200, contentType, bytes); }

    public static Reply redirect(String location) { return status(302).header("Location", location); }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
