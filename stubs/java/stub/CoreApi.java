// Stand-in for the app's REST server, for tests and the start example: the calls of the sign-in chain
// (users, root agencies, units and user groups, leaders) and the stored files, computed from the store.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Seed collections read here:
 * users    {id, fullname, avatarId?, position?, phoneNumber?:[{value}], email?:[{value}], birthday?, gender?,
 *           experience:[{agency:{id}}], account:{id, username}}
 * agencies {id, name, code, parentId?, ancestorIds:[root, ..., parent], tagIds:[...]}  (no ancestors: a root agency)
 * leaders  {id, agencyId, userId}
 * files    {id, name, contentType, base64}  (moved into StubServer.files at start)
 */
public final class CoreApi {
    private CoreApi() {}

    public static void register(StubServer s) {
        s.route("GET", "/hu/user/{user_id}", r -> {
            JsonObject u = user(s, r.param("user_id"));
            return u == null ? Reply.status(404) : Reply.json(u);
        });

        // The root agencies of the agencies the user works in, in the order of the user's experience.
        s.route("GET", "/hu/user/{user_id}/experience/--root-agency", r -> {
            JsonObject u = s.byId("users", r.param("user_id"));
            if (u == null) return Reply.status(404);
            Set<String> roots = new LinkedHashSet<>();
            for (JsonElement e : arr(u, "experience")) {
                JsonObject a = s.byId("agencies", e.getAsJsonObject().getAsJsonObject("agency").get("id").getAsString());
                if (a != null) roots.add(rootOf(a));
            }
            JsonArray out = new JsonArray();
            for (String id : roots) out.add(nameCode(s.byId("agencies", id)));
            return Reply.json(out);
        });

        // Agencies under any of the ancestor-id values (all agencies when none is given), with tag-id only
        // those carrying that tag; in store order.
        s.route("GET", "/ba/agency/name+code", r -> {
            List<String> ancestors = r.qs("ancestor-id");
            String tag = r.q("tag-id");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.coll("agencies")) {
                JsonObject a = e.getAsJsonObject();
                boolean under = ancestors.isEmpty() || ancestors.stream().anyMatch(id -> has(arr(a, "ancestorIds"), id));
                if (under && (tag == null || has(arr(a, "tagIds"), tag))) out.add(nameCode(a));
            }
            return Reply.json(s.page(out, r));
        });

        // Leaders configured for an agency, optionally narrowed by a keyword in their name.
        s.route("GET", "/sc/leader-config", r -> {
            String agency = r.q("agency-id"), keyword = r.q("keyword");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.coll("leaders")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject u = s.byId("users", l.get("userId").getAsString());
                if (u == null || agency != null && !agency.equals(l.get("agencyId").getAsString())) continue;
                if (keyword != null && !contains(u.get("fullname").getAsString(), keyword)) continue;
                JsonObject inner = new JsonObject();
                inner.add("id", u.get("id"));
                inner.add("fullname", u.get("fullname"));
                JsonObject middle = new JsonObject();
                middle.add("user", inner);
                JsonObject leader = new JsonObject();
                leader.add("id", l.get("id"));
                leader.add("agency", nameCode(s.byId("agencies", l.get("agencyId").getAsString())));
                leader.add("user", middle);
                out.add(leader);
            }
            return Reply.json(s.page(out, r));
        });

        s.openRoute("GET", "/fi/file/{id}", r -> {
            StubServer.StoredFile f = s.files.get(r.param("id"));
            return f == null ? Reply.status(404) : Reply.bytes(f.contentType, f.bytes);
        });
    }

    // ---- helpers other areas may use ----

    /** A copy of a user record with each experience's agency completed with its name and code; null if unknown. */
    public static JsonObject user(StubServer s, String id) {
        JsonObject u = s.byId("users", id);
        if (u == null) return null;
        u = u.deepCopy();
        for (JsonElement e : arr(u, "experience")) {
            JsonObject exp = e.getAsJsonObject();
            JsonObject a = s.byId("agencies", exp.getAsJsonObject("agency").get("id").getAsString());
            if (a != null) exp.add("agency", nameCode(a));
        }
        return u;
    }

    /** The id of the root agency above an agency (the agency itself when it has no ancestors). */
    public static String rootOf(JsonObject agency) {
        JsonArray anc = arr(agency, "ancestorIds");
        return anc.size() == 0 ? agency.get("id").getAsString() : anc.get(0).getAsString();
    }

    /** {id, name, code} of an agency (null stays null). */
    public static JsonObject nameCode(JsonObject a) {
        if (a == null) return null;
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "code"}) if (a.has(k)) o.add(k, a.get(k));
        return o;
    }

    /** Case-insensitive "text contains keyword"; an empty keyword matches everything. */
    public static boolean contains(String text, String keyword) {
        return keyword == null || text != null && text.toLowerCase().contains(keyword.trim().toLowerCase());
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static boolean has(JsonArray a, String value) {
        for (JsonElement e : a) if (value.equals(e.getAsString())) return true;
        return false;
    }
}
