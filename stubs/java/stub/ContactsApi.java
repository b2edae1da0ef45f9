// Stand-in for the app's REST server: the contacts area (the users of an agency, searched by name, in pages).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ContactsApi {
    private ContactsApi() {}

    static void register(StubServer s) {
        // Users working in the agency or in an agency under it (a root agency lists its units' staff), each once,
        // whose name contains the keyword; in store order.
        s.route("GET", "/hu/user/--contacts", r -> {
            String agency = r.q("agency-id");
            if (s.byId("agencies", agency) == null) return Reply.status(404);
            JsonArray out = new JsonArray();
            for (JsonElement e : s.coll("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!CoreApi.contains(u.get("fullname").getAsString(), r.q("keyword"))) continue;
                for (JsonElement x : CoreApi.arr(u, "experience")) {
                    JsonObject a = s.byId("agencies", x.getAsJsonObject().getAsJsonObject("agency").get("id").getAsString());
                    if (a != null && (agency.equals(a.get("id").getAsString()) || CoreApi.has(CoreApi.arr(a, "ancestorIds"), agency))) {
                        out.add(CoreApi.user(s, u.get("id").getAsString()));
                        break;
                    }
                }
            }
            return Reply.json(s.page(out, r));
        });
    }
}
