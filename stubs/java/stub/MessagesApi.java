// Stand-in for the app's REST server: the messages area (conversations) and the receiver picker's users.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Seed collection "conversations": {id, owner, type, status, title, content, sender:{id, fullname, phoneNumber},
 * receiver:{user:[{id, fullname, phoneNumber}], agency:[{id, name:{languageId, name}}]}, createdDate, updateDate},
 * oldest first (lists answer newest first).
 */
final class MessagesApi {
    private MessagesApi() {}

    static void register(StubServer s) {
        s.route("GET", "/omess/conversation", r -> {
            String owner = r.q("owner");
            int type = r.qInt("type", -1);
            JsonArray all = s.coll("conversations"), out = new JsonArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject c = all.get(i).getAsJsonObject();
                if ((owner == null || owner.equals(c.get("owner").getAsString())) && (type < 0 || type == c.get("type").getAsInt())) out.add(c);
            }
            return Reply.json(s.page(out, r));
        });

        s.route("GET", "/omess/conversation/{id}/sms", r -> {
            JsonObject c = s.byId("conversations", r.param("id"));
            if (c == null) return Reply.status(404);
            JsonArray one = new JsonArray();
            one.add(c);
            return Reply.json(s.page(one, r));
        });

        // Stores the message as a conversation of the signed-in user; receiving users get their phone from the store.
        s.route("POST", "/omess/conversation/--send-sms", r -> {
            JsonObject c = r.jsonObject();
            String content = c.get("content").getAsString(), now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
            for (JsonElement e : CoreApi.arr(c.getAsJsonObject("receiver"), "user")) {
                JsonObject u = e.getAsJsonObject(), stored = s.byId("users", u.get("id").getAsString());
                JsonArray phones = stored == null ? new JsonArray() : CoreApi.arr(stored, "phoneNumber");
                u.addProperty("phoneNumber", phones.size() == 0 ? "" : phones.get(0).getAsJsonObject().get("value").getAsString());
            }
            c.addProperty("id", s.newId());
            c.addProperty("owner", r.userId);
            c.addProperty("title", content.length() > 80 ? content.substring(0, 80) + "..." : content);
            c.addProperty("createdDate", now);
            c.addProperty("updateDate", now);
            s.coll("conversations").add(c);
            return Reply.json(201, c);
        });

        s.route("DELETE", "/omess/conversation/{id}", r -> Reply.status(s.remove("conversations", r.param("id")) ? 200 : 404));

        // Users with an experience in agency-id or under it (all users without it), by keyword in the name;
        // each with those experiences only.
        s.route("GET", "/hu/user/fullname+experience", r -> {
            String agency = r.q("agency-id");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.coll("users")) {
                JsonObject u = CoreApi.user(s, e.getAsJsonObject().get("id").getAsString()), o = new JsonObject();
                JsonArray exps = new JsonArray();
                for (JsonElement x : CoreApi.arr(u, "experience")) {
                    JsonObject a = s.byId("agencies", x.getAsJsonObject().getAsJsonObject("agency").get("id").getAsString());
                    if (agency == null || a != null && (agency.equals(a.get("id").getAsString()) || CoreApi.has(CoreApi.arr(a, "ancestorIds"), agency))) exps.add(x);
                }
                if (exps.size() == 0 || !CoreApi.contains(u.get("fullname").getAsString(), r.q("keyword"))) continue;
                o.add("id", u.get("id"));
                o.add("fullname", u.get("fullname"));
                o.add("experience", exps);
                out.add(o);
            }
            return Reply.json(s.page(out, r));
        });
    }
}
