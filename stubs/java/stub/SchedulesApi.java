// Stand-in for the app's REST server: the work schedules area (list by agency or owner for a day, details,
// create, delete), computed from the store.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * Seed collection read here:
 * schedules {id, content, status, time:{from}, creator:{id}, agency:{id} | owner:{id}, other:[{key, value}]}
 * where time.from may start with "{today}" or "{today+N}", rewritten into that date at start.
 */
final class SchedulesApi {
    private SchedulesApi() {}

    static void register(StubServer s) {
        for (JsonElement e : s.coll("schedules")) {
            JsonObject t = e.getAsJsonObject().getAsJsonObject("time");
            String from = t.get("from").getAsString();
            if (from.startsWith("{today")) {
                int end = from.indexOf('}');
                int n = end > 6 ? Integer.parseInt(from.substring(7, end)) : 0;
                t.addProperty("from", LocalDate.now().plusDays(n) + from.substring(end + 1));
            }
        }

        // The schedules of an agency or of an owner whose start falls on the day of date-from, with that status.
        s.route("GET", "/sc/schedule", r -> {
            String day = r.q("date-from");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.coll("schedules")) {
                JsonObject o = e.getAsJsonObject();
                if (!idIs(o, "agency", r.q("agency")) || !idIs(o, "owner", r.q("owner"))) continue;
                if (day != null && !o.getAsJsonObject("time").get("from").getAsString().startsWith(day.substring(0, 10))) continue;
                if (r.q("status") != null && o.get("status").getAsInt() != r.qInt("status", 0)) continue;
                JsonObject c = o.deepCopy();
                c.remove("other");
                out.add(c);
            }
            return Reply.json(s.page(out, r));
        });

        s.route("GET", "/sc/detail/--by-schedule-id", r -> {
            JsonObject o = s.byId("schedules", r.q("schedule-id"));
            if (o == null) return Reply.status(404);
            JsonObject d = new JsonObject();
            d.add("id", o.get("id"));
            d.add("other", o.has("other") ? o.get("other") : new JsonArray());
            JsonArray out = new JsonArray();
            out.add(d);
            return Reply.json(out);
        });

        s.route("POST", "/sc/schedule", r -> {
            JsonObject o = r.jsonObject();
            o.addProperty("id", s.newId());
            s.coll("schedules").add(o);
            return Reply.json(o);
        });

        s.route("DELETE", "/sc/schedule/{id}", r -> s.remove("schedules", r.param("id")) ? Reply.status(200) : Reply.status(404));
    }

    /** True when no id is asked for, or the object's key holds that id. */
    private static boolean idIs(JsonObject o, String key, String id) {
        return id == null || o.has(key) && id.equals(o.getAsJsonObject(key).get("id").getAsString());
    }
}
