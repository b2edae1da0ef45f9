// Stand-in for the app's REST server: the documents area. Each document forwarding is one hop of a
// document from a sender to an assignee; the search lists an assignee's forwardings in a flow, the
// history every forwarding of one document.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Seed collections read here:
 * documents           {id, sid, subject, priority, documentFlowId, promulgationInfo:{date}, organization:{name}}
 * documentForwardings {id, documentId, assignee, sender, status, mark, dueDate, createdDate}  (user ids)
 */
final class DocumentsApi {
    private DocumentsApi() {}

    static void register(StubServer s) {
        // Newest first; mark and status narrow the list only when they are sent.
        s.route("GET", "/do/document-forwarding/--search", r -> {
            String mark = r.q("mark"), status = r.q("status");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.coll("documentForwardings")) {
                JsonObject f = e.getAsJsonObject();
                JsonObject d = s.byId("documents", f.get("documentId").getAsString());
                if (!f.get("assignee").getAsString().equals(r.q("assignee"))
                        || !d.get("documentFlowId").getAsString().equals(r.q("document-flow-id"))) continue;
                if (mark != null && f.get("mark").getAsBoolean() != Boolean.parseBoolean(mark)) continue;
                if (status != null && f.get("status").getAsInt() != r.qInt("status", -1)) continue;
                found.add(f);
            }
            found.sort(Comparator.comparing((JsonObject f) -> f.get("createdDate").getAsString()).reversed());
            return Reply.json(s.page(views(s, found), r));
        });

        // Every forwarding of the same document, oldest first.
        s.route("GET", "/do/document-forwarding/{id}/--history", r -> {
            JsonObject one = s.byId("documentForwardings", r.param("id"));
            if (one == null) return Reply.status(404);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.coll("documentForwardings")) {
                if (e.getAsJsonObject().get("documentId").equals(one.get("documentId"))) found.add(e.getAsJsonObject());
            }
            found.sort(Comparator.comparing(f -> f.get("createdDate").getAsString()));
            return Reply.json(views(s, found));
        });
    }

    /** Forwardings as the app reads them: the document inlined, the sender as {user:{id, fullname}}. */
    private static JsonArray views(StubServer s, List<JsonObject> forwardings) {
        JsonArray out = new JsonArray();
        for (JsonObject f : forwardings) {
            JsonObject o = f.deepCopy(), d = s.byId("documents", f.get("documentId").getAsString());
            JsonObject sender = s.byId("users", f.get("sender").getAsString()), user = new JsonObject(), wrap = new JsonObject();
            user.add("id", sender.get("id"));
            user.add("fullname", sender.get("fullname"));
            wrap.add("user", user);
            o.add("sender", wrap);
            o.add("document", d.deepCopy());
            o.add("documentFlowId", d.get("documentFlowId"));
            out.add(o);
        }
        return out;
    }
}
