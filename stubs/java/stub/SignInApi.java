// Stand-in for the app's OpenID sign-in server, for tests and the start example: authorization answers
// at once with a code, the token endpoint exchanges each issued code once, userinfo describes the signed-in user.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in without a login page: the auth route issues a one-use code for the seed's signed-in
 * user, the token route trades it for a bearer token after the redirect and PKCE checks, and
 * userinfo reads that token's user.
 */
public final class SignInApi {
    public static final String REALM = "/auth/realms/digo";
    public static final String OIDC = REALM + "/protocol/openid-connect";

    private SignInApi() {}

    public static void register(StubServer s) {
        // Codes handed out and not yet exchanged: code -> {redirect_uri, code_challenge, code_challenge_method, user}.
        Map<String, Map<String, String>> codes = new HashMap<>();

        s.openRoute("GET", REALM + "/.well-known/openid-configuration", r -> {
            String base = "http://" + r.header("host");
            JsonObject o = new JsonObject();
            o.addProperty("issuer", base + REALM);
            o.addProperty("authorization_endpoint", base + OIDC + "/auth");
            o.addProperty("token_endpoint", base + OIDC + "/token");
            o.addProperty("userinfo_endpoint", base + OIDC + "/userinfo");
            o.addProperty("jwks_uri", base + OIDC + "/certs");
            o.add("response_types_supported", strings("code"));
            o.add("subject_types_supported", strings("public"));
            o.add("id_token_signing_alg_values_supported", strings("RS256"));
            o.add("code_challenge_methods_supported", strings("plain", "S256"));
            return Reply.json(o);
        });

        // The user "signs in" at once: straight back to redirect_uri with a fresh code and the same state.
        s.openRoute("GET", OIDC + "/auth", r -> {
            // Unlike a real OpenID server, this route checks no client_id, scope or response_type.
            String redirect = r.q("redirect_uri");
            if (redirect == null || redirect.isEmpty()) return Reply.error(400, "invalid_request");
            String code = s.newId();
            Map<String, String> grant = new HashMap<>();
            grant.put("redirect_uri", redirect);
            grant.put("code_challenge", r.q("code_challenge"));
            grant.put("code_challenge_method", r.q("code_challenge_method"));
            grant.put("user", s.signedInUser());
            codes.put(code, grant);
            String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code);
            if (r.q("state") != null) location += "&state=" + enc(r.q("state"));
            return Reply.redirect(location);
        });

        s.openRoute("POST", OIDC + "/token", r -> {
            if (!"authorization_code".equals(r.form("grant_type"))) return Reply.error(400, "unsupported_grant_type");
            Map<String, String> grant = codes.remove(String.valueOf(r.form("code"))); // each code works once
            if (grant == null || !grant.get("redirect_uri").equals(r.form("redirect_uri"))
                    || !pkceOk(grant, r.form("code_verifier"))) {
                return Reply.error(400, "invalid_grant");
            }
            // Unlike a real OpenID token answer, this one has no id_token or refresh_token, and
            // the issued token never expires despite expires_in.
            JsonObject o = new JsonObject();
            o.addProperty("access_token", s.issueToken(grant.get("user")));
            o.addProperty("token_type", "Bearer");
            o.addProperty("expires_in", 3600);
            return Reply.json(o);
        });

        s.route("GET", OIDC + "/userinfo", r -> {
            JsonObject user = s.byId("users", r.userId);
            return user == null ? Reply.status(404) : Reply.json(claims(user));
        });
    }

    /** The userinfo claims of a user record (keys as the app's UserAuth reads them). */
    static JsonObject claims(JsonObject user) {
        JsonObject account = user.has("account") ? user.getAsJsonObject("account") : new JsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("sub", account.has("id") ? account.get("id").getAsString() : user.get("id").getAsString());
        o.addProperty("user_id", user.get("id").getAsString());
        if (account.has("id")) o.add("account_id", account.get("id"));
        if (account.has("username")) o.add("preferred_username", account.get("username"));
        if (user.has("fullname")) o.add("name", user.get("fullname"));
        return o;
    }

    private static boolean pkceOk(Map<String, String> grant, String verifier) {
        String challenge = grant.get("code_challenge");
        if (challenge == null) return true;
        if (verifier == null) return false;
        if (!"S256".equals(grant.get("code_challenge_method"))) return challenge.equals(verifier);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
