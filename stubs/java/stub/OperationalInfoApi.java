// Stand-in for the app's REST server: the operational info area (messages with their chain of parents,
// their categories, uploaded files) and the users of an agency that its receiver picker lists.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Seed collections read here:
 * messages {id, type, title, content, tag:{id}, sms, email, attachment:[{id, name, extension, size}],
 *           referenceDocument:[...], receiver:[{user:{id, fullname}}],
 *           creator:{id, fullname}, parent?:{id}, sentDate, createdDate}
 * tags     {id, name, categoryId}
 */
final class OperationalInfoApi {
    private OperationalInfoApi() {}

    static void register(StubServer s) {
        // By receiver or by creator, newest first, paged.
        s.route("GET", "/omess/message", r -> {
            String receiver = r.q("receiver"), creator = r.q("creator");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.coll("messages")) {
                JsonObject m = e.getAsJsonObject();
                boolean received = false;
                for (JsonElement x : CoreApi.arr(m, "receiver")) received |= id(x.getAsJsonObject()).equals(receiver);
                if ((receiver == null || received) && (creator == null || creator.equals(id(m.getAsJsonObject("creator"))))) found.add(m);
            }
            found.sort(Comparator.comparing((JsonObject m) -> m.get("createdDate").getAsString()).reversed());
            JsonArray out = new JsonArray();
            found.forEach(out::add);
            return Reply.json(s.page(out, r));
        });

        // The record with "ancestors": its parent, the parent's parent, ... each as {message}.
        s.route("GET", "/omess/message/{id}", r -> {
            JsonObject m = s.byId("messages", r.param("id"));
            if (m == null) return Reply.status(404);
            m = m.deepCopy();
            JsonArray ancestors = new JsonArray();
            for (JsonObject p = parent(s, m); p != null; p = parent(s, p)) {
                JsonObject item = new JsonObject();
                item.add("message", p);
                ancestors.add(item);
            }
            m.add("ancestors", ancestors);
            return Reply.json(m);
        });

        s.route("POST", "/omess/message", r -> {
            JsonObject in = r.jsonObject(), m = new JsonObject();
            m.addProperty("id", s.newId());
            for (String k : new String[]{"type", "title", "content", "tag", "sms", "email", "creator", "receiver", "parent"}) {
                if (in.has(k)) m.add(k, in.get(k));
            }
            m.add("attachment", files(s, CoreApi.arr(in, "attachment")));
            m.add("referenceDocument", files(s, CoreApi.arr(in, "referenceDocument")));
            String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
            m.addProperty("sentDate", now);
            m.addProperty("createdDate", now);
            s.coll("messages").add(m);
            return Reply.json(m);
        });

        s.route("DELETE", "/omess/message/{id}", r -> Reply.status(s.remove("messages", r.param("id")) ? 200 : 404));

        s.route("GET", "/bt/tag/--by-category-id", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.coll("tags")) {
                if (e.getAsJsonObject().get("categoryId").getAsString().equals(r.q("category-id"))) out.add(e);
            }
            return Reply.json(s.page(out, r));
        });

        s.route("POST", "/fi/file", r -> {
            JsonArray stored = upload(s, r);
            return stored.size() == 1 ? Reply.json(stored.get(0)) : Reply.status(400);
        });
        s.route("POST", "/fi/file/--multiple", r -> Reply.json(upload(s, r)));
    }

    /** The "id" of an object, or of its "user" when it has one (a receiver entry). */
    private static String id(JsonObject o) {
        if (o == null) return null;
        if (o.has("user")) o = o.getAsJsonObject("user");
        return o.get("id").getAsString();
    }

    private static JsonObject parent(StubServer s, JsonObject m) {
        return m.has("parent") ? s.byId("messages", m.getAsJsonObject("parent").get("id").getAsString()) : null;
    }

    /** The files named by id, each as {id, name, extension, size} when stored here (as sent otherwise). */
    private static JsonArray files(StubServer s, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            StubServer.StoredFile f = s.files.get(e.getAsJsonObject().get("id").getAsString());
            out.add(f == null ? e : describe(f));
        }
        return out;
    }

    private static JsonArray upload(StubServer s, Request r) {
        JsonArray out = new JsonArray();
        for (Request.Part p : r.parts()) {
            String type = URLConnection.guessContentTypeFromName(p.filename);
            out.add(describe(s.storeFile(p.filename, type != null ? type : p.contentType, p.bytes)));
        }
        return out;
    }

    private static JsonObject describe(StubServer.StoredFile f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("extension", f.contentType);
        o.addProperty("size", f.bytes.length);
        return o;
    }
}
