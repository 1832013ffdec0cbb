/*
 * Stand-in for the Microsoft Entra ID sign-in service (login.microsoftonline.com) that msal4j
 * calls for the Scampi service: instance discovery, the authorize page (opened in the browser)
 * and the token endpoint. A plain stand-in that lets the program's sign-in code run: the
 * authorize page signs in the account named by login_hint (or the first account it holds) and
 * sends the browser back to the program with a one-time code; the token endpoint swaps that code
 * (PKCE checked) or a refresh token for tokens that the stand-in's Scampi API accepts. The id
 * token is an unsigned JWT.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SignInService {

    /** A signed-in account: object id, tenant id, user name (e-mail) and display name. */
    record Account(String oid, String tid, String username, String name) {
    }

    private record Grant(Account account, String clientId, String redirectUri, String challenge, String scope) {
    }

    static final String TENANT = "5f1c0de0-0000-4000-8000-57a4d1e00001";

    final List<Account> accounts = List.of(
            new Account("0a1b2c3d-0000-4000-8000-000000000001", TENANT, "ana.analyst@standin.example", "Ana Analyst"),
            new Account("0a1b2c3d-0000-4000-8000-000000000002", TENANT, "ben.palynologist@standin.example",
                    "Ben Palynologist"));

    // Issued codes and tokens outlive one server (a real service does not forget them when a test
    // stops its stand-in): the program keeps its signed-in tokens for as long as it runs.
    private static final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private static final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, Account> accessTokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The account an access token was issued to, or null. */
    Account accountFor(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    void handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StandInServer.params(ex.getRequestURI().getRawQuery());
        String base = "https://login.microsoftonline.com";
        if (path.endsWith("/discovery/instance")) {
            Map<String, Object> metadata = new LinkedHashMap<>();
            metadata.put("preferred_network", "login.microsoftonline.com");
            metadata.put("preferred_cache", "login.microsoftonline.com");
            metadata.put("aliases", List.of("login.microsoftonline.com"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("tenant_discovery_endpoint", base + "/common/v2.0/.well-known/openid-configuration");
            answer.put("api-version", "1.1");
            answer.put("metadata", List.of(metadata));
            StandInServer.sendJson(ex, 200, answer);
        } else if (path.endsWith("/.well-known/openid-configuration")) {
            String tenant = path.split("/")[1];
            Map<String, Object> answer = new LinkedHashMap<>();
            // The issuer always names the one fixed tenant; Entra ID's common configuration gives
            // a {tenantid} placeholder instead.
            answer.put("issuer", base + "/" + TENANT + "/v2.0");
            answer.put("authorization_endpoint", base + "/" + tenant + "/oauth2/v2.0/authorize");
            answer.put("token_endpoint", base + "/" + tenant + "/oauth2/v2.0/token");
            answer.put("response_types_supported", List.of("code"));
            answer.put("scopes_supported", List.of("openid", "profile", "offline_access"));
            StandInServer.sendJson(ex, 200, answer);
        } else if (path.endsWith("/oauth2/v2.0/authorize")) {
            authorize(ex, q);
        } else if (path.endsWith("/oauth2/v2.0/token") && "POST".equals(ex.getRequestMethod())) {
            token(ex, StandInServer.params(StandInServer.body(ex)));
        } else {
            StandInServer.send(ex, 404, "text/plain", "Not found");
        }
    }

    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        // Any client id and redirect URI are accepted here; Entra ID rejects ones not registered
        // for the app.
        if (redirect == null || q.get("client_id") == null || !"code".equals(q.get("response_type"))) {
            StandInServer.send(ex, 400, "text/plain", "redirect_uri, client_id and response_type=code are needed");
            return;
        }
        String hint = q.get("login_hint");
        Account account = accounts.stream().filter(a -> a.username().equalsIgnoreCase(hint)).findFirst()
                .orElse(accounts.get(0));
        String code = newToken();
        // Codes never expire here, unlike Entra ID's short-lived ones.
        codes.put(code, new Grant(account, q.get("client_id"), redirect, q.get("code_challenge"), q.get("scope")));
        String state = q.get("state");
        if ("form_post".equals(q.get("response_mode"))) {
            // the browser posts the code back to the program (the page submits itself)
            StandInServer.send(ex, 200, "text/html", "<html><head><title>Signed in</title></head>"
                    + "<body onload=\"document.forms[0].submit()\">\n<p>Signed in as " + account.username() + ".</p>\n"
                    + "<form method=\"post\" action=\"" + attr(redirect) + "\">\n"
                    + "<input type=\"hidden\" name=\"code\" value=\"" + code + "\"/>\n"
                    + (state != null ? "<input type=\"hidden\" name=\"state\" value=\"" + attr(state) + "\"/>\n" : "")
                    + "<input type=\"submit\" value=\"Continue\"/>\n</form></body></html>");
            return;
        }
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state != null ? "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8) : "");
        ex.getResponseHeaders().set("Location", location);
        StandInServer.send(ex, 302, "text/html", "<html><body>Signed in as " + account.username()
                + ". <a href=\"" + attr(location) + "\">Continue</a></body></html>");
    }

    private static String attr(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        Grant grant;
        if ("authorization_code".equals(form.get("grant_type"))) {
            grant = codes.remove(String.valueOf(form.get("code")));
            if (grant == null || !grant.clientId().equals(form.get("client_id"))
                    || !grant.redirectUri().equals(form.get("redirect_uri"))
                    || grant.challenge() != null && !grant.challenge().equals(challenge(form.get("code_verifier")))) {
                error(ex, "invalid_grant", "The code is unknown, used, or was issued for another client or verifier.");
                return;
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            grant = refreshTokens.get(String.valueOf(form.get("refresh_token")));
            if (grant == null || !grant.clientId().equals(form.get("client_id"))) {
                error(ex, "invalid_grant", "The refresh token is unknown.");
                return;
            }
        } else {
            error(ex, "unsupported_grant_type", "Grant type " + form.get("grant_type") + " is not supported.");
            return;
        }
        Account a = grant.account();
        String access = newToken();
        String refresh = newToken();
        // The access token never expires here, although expires_in claims an hour; Entra ID's
        // tokens stop being accepted once they expire.
        accessTokens.put(access, a);
        refreshTokens.put(refresh, grant);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("aud", grant.clientId());
        claims.put("iss", "https://login.microsoftonline.com/" + a.tid() + "/v2.0");
        claims.put("iat", now);
        claims.put("nbf", now);
        claims.put("exp", now + 3600);
        claims.put("name", a.name());
        claims.put("oid", a.oid());
        claims.put("preferred_username", a.username());
        claims.put("sub", a.oid());
        claims.put("tid", a.tid());
        claims.put("ver", "2.0");
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(StandInServer.JSON.writeValueAsBytes(claims)) + ".";
        String clientInfo = b64.encodeToString(StandInServer.JSON.writeValueAsBytes(Map.of("uid", a.oid(), "utid", a.tid())));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("token_type", "Bearer");
        answer.put("scope", form.getOrDefault("scope", grant.scope() == null ? "" : grant.scope()));
        answer.put("expires_in", 3600);
        answer.put("ext_expires_in", 3600);
        answer.put("access_token", access);
        answer.put("refresh_token", refresh);
        answer.put("id_token", idToken);
        answer.put("client_info", clientInfo);
        StandInServer.sendJson(ex, 200, answer);
    }

    private static void error(HttpExchange ex, String error, String description) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", error);
        answer.put("error_description", description);
        StandInServer.sendJson(ex, 400, answer);
    }

    /** The S256 code challenge of a PKCE verifier. */
    private static String challenge(String verifier) {
        if (verifier == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
