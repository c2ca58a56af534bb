// Local replacement of the app's server, written from the app's requests: the OAuth 2 endpoints
// the app logs in with (authorization code with PKCE, refresh token, end of session).
package stubserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

/**
 * The authorization server of the single account. There is no login form: /oauth/authorize
 * consents at once. Tests get a code the way the app's browser does: a GET, without following
 * redirects, on {@code https://localhost/oauth/authorize?response_type=code&client_id=YOUR_OAUTH2_CLIENT_ID
 * &redirect_uri=com.ixlalor.sosphotos:/oauth2redirect&state=S&code_challenge=C&code_challenge_method=S256}
 * answers 302 with {@code Location: com.ixlalor.sosphotos:/oauth2redirect?code=...&state=S}; the
 * code then goes to POST /oauth/token with the PKCE code_verifier, as the app sends it.
 */
public final class OAuth {

    public static final String CLIENT_ID = "YOUR_OAUTH2_CLIENT_ID", CLIENT_SECRET = "YOUR_OAUTH2_CLIENT_SECRET";
    public static final long ACCESS_TOKEN_SECONDS = 3600;

    /** One login: its refresh token and the access tokens issued from it, with their expiry time. */
    static final class Grant {
        final String refreshToken = Store.randomKey(32);
        final Map<String, Long> accessTokens = new HashMap<>();
    }

    /** code → {redirect_uri, code_challenge, expiry millis}. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Grant> grants = new HashMap<>();

    void handle(final Call call) throws IOException {
        final Map<String, String> q = call.method.equals("POST") ? Call.form(call.bodyText()) : Call.form(
                call.exchange.getRequestURI().getRawQuery());
        switch (call.path) {
            case "oauth/authorize":
                authorize(call, q);
                break;
            case "oauth/token":
                call.exchange.getResponseHeaders().set("Cache-Control", "no-store");
                if (!call.method.equals("POST")) {
                    call.fail(405, null, "POST only");
                } else if (!clientOk(call)) {
                    call.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"oauth\"");
                    call.json(401, Map.of("error", "invalid_client"));
                } else {
                    token(call, q);
                }
                break;
            case "oauth/logout":
                // Ends the browser's sign-in only (the device ban ends the app's tokens), then goes back to the app.
                call.redirect(append(q.get("post_logout_redirect_uri"), "state", q.get("state")));
                break;
            default:
                call.fail(404, null, "No such endpoint");
        }
    }

    private static String append(final String uri, final String... pairs) {
        final StringBuilder sb = new StringBuilder(uri);
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    /** Code flow with a PKCE S256 challenge, as the app asks. */
    private void authorize(final Call call, final Map<String, String> q) throws IOException {
        final String redirect = q.get("redirect_uri");
        if (!CLIENT_ID.equals(q.get("client_id")) || redirect == null || redirect.isEmpty()) {
            call.html(400, "Unknown client or no redirect_uri.");
            return;
        }
        final String code = Store.randomKey(16);
        synchronized (this) {
            codes.put(code, new String[] { redirect, q.get("code_challenge"),
                    String.valueOf(System.currentTimeMillis() + 600_000) });
        }
        call.redirect(append(redirect, "code", code, "state", q.get("state")));
    }

    /** HTTP Basic with the form-encoded id and secret. */
    private static boolean clientOk(final Call call) {
        final String auth = call.header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        final String pair = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        return CLIENT_ID.equals(Call.decode(pair.replaceFirst(":.*", "")))
                && CLIENT_SECRET.equals(Call.decode(pair.replaceFirst("^[^:]*:", "")));
    }

    private static String s256(final String verifier) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (final java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void token(final Call call, final Map<String, String> form) throws IOException {
        final String type = String.valueOf(form.get("grant_type"));
        Grant grant = null;
        synchronized (this) {
            if (type.equals("authorization_code")) {
                final String[] code = codes.remove(String.valueOf(form.get("code")));
                final String verifier = form.get("code_verifier");
                if (code != null && Long.parseLong(code[2]) > System.currentTimeMillis() && code[0].equals(form.get("redirect_uri"))
                        && verifier != null && s256(verifier).equals(code[1])) {
                    grant = new Grant();
                    grants.put(grant.refreshToken, grant);
                }
            } else if (type.equals("refresh_token")) {
                grant = grants.get(String.valueOf(form.get("refresh_token")));
            }
        }
        if (grant == null) {
            call.json(400, Map.of("error", "invalid_grant"));
            return;
        }
        final Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", issueAccessToken(grant));
        answer.put("token_type", "Bearer");
        answer.put("expires_in", ACCESS_TOKEN_SECONDS);
        answer.put("refresh_token", grant.refreshToken);
        answer.put("scope", form.getOrDefault("scope", "openid offline_access"));
        call.json(answer);
    }

    synchronized String issueAccessToken(final Grant grant) {
        final String token = Store.randomKey(32);
        grant.accessTokens.put(token, System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000);
        return token;
    }

    /**
     * The grant of an Authorization header value: a bare token or "Bearer token" (the prefix may be
     * doubled). Null when the token is unknown, revoked or expired.
     */
    synchronized Grant grantOf(final String authorization) {
        final String token = authorization == null ? "" : authorization.trim().replaceFirst("^(?i)(Bearer\\s+)+", "");
        for (final Grant g : grants.values()) {
            if (g.accessTokens.getOrDefault(token, 0L) > System.currentTimeMillis()) return g;
        }
        return null;
    }

    synchronized void revoke(final Grant grant) {
        grants.remove(grant.refreshToken);
    }

    /** For tests: ends every login. */
    public synchronized void revokeAll() {
        grants.clear();
    }

    /** For tests: every access token expires now (the refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        grants.values().forEach(g -> g.accessTokens.replaceAll((t, e) -> 0L));
    }
}
