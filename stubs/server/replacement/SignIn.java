/*
 * STAND-IN (stubs/): the sign-in service's endpoints in the replacement server (see
 * ReplacementServer). Sign-in is not rebuilt: one user, from data/id.service.example/user.json,
 * signs in without a password.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers sign-in requests from memory: authorize makes a random code tied to the request's nonce
 * and redirects to redirect_uri with that code and the state; token trades a known code (once) or
 * a held refresh token for a new access token, that refresh token and an unsigned ID token built
 * from user.json; revoke forgets a refresh token, and logout forgets the bearer access token or
 * answers 401. Each request body is first stored through the server, and other paths serve a
 * matching data file or 404.
 */
class SignIn {
    static final String HOST = "id.service.example/";
    private final ReplacementServer server;
    /** code -> the nonce of its authorization request */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    SignIn(ReplacementServer server) {
        this.server = server;
    }

    void handle(HttpExchange exchange, String path) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String body = new String(ReplacementServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        server.store(HOST + path, body);
        Map<String, String> params = form(body);
        switch (path) {
            case "oauth2/authorize": {
                String code = UUID.randomUUID().toString();
                codes.put(code, query.getOrDefault("nonce", ""));
                String location = query.get("redirect_uri") + "?code=" + code + "&state=" + enc(query.get("state"));
                exchange.getResponseHeaders().set("Location", location);
                ReplacementServer.answer(exchange, 302, "text/plain", location);
                return;
            }
            case "oauth2/token":
                token(exchange, params);
                return;
            case "oauth2/revoke":
                refreshTokens.remove(params.get("refresh_token"));
                ReplacementServer.answer(exchange, 200, "application/json", "{\"result\":\"revoked\"}");
                return;
            case "logout": {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                boolean known = auth != null && accessTokens.remove(auth.replace("Bearer ", ""));
                ReplacementServer.answer(exchange, known ? 200 : 401, "application/json",
                        known ? "{\"result\":\"logged out\"}" : "{\"error\":\"invalid_token\"}");
                return;
            }
            default: {
                String file = server.dataFile(HOST + path);
                ReplacementServer.answer(exchange, file == null ? 404 : 200, "application/json", file == null ? "{}" : file);
            }
        }
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String grant = params.get("grant_type");
        String nonce = null;
        String refreshToken;
        if ("authorization_code".equals(grant) && params.get("code") != null && codes.containsKey(params.get("code"))) {
            nonce = codes.remove(params.get("code"));
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.add(refreshToken);
        } else if ("refresh_token".equals(grant) && refreshTokens.contains(params.get("refresh_token"))) {
            refreshToken = params.get("refresh_token");
        } else {
            ReplacementServer.answer(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String user = server.dataFile(HOST + "user.json");
        String accessToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);
        long now = System.currentTimeMillis() / 1000;
        String claims = "{\"iss\":\"https://" + HOST.substring(0, HOST.length() - 1) + "\",\"sub\":\"" + number(user, "user_id")
                + "\",\"aud\":\"" + params.get("client_id") + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600)
                + (nonce == null || nonce.isEmpty() ? "" : ",\"nonce\":\"" + nonce + "\"")
                + ",\"user_id\":" + number(user, "user_id") + ",\"email\":\"" + text(user, "email") + "\"}";
        String idToken = b64("{\"alg\":\"none\"}") + "." + b64(claims) + ".";
        ReplacementServer.answer(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken
                + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + refreshToken
                + "\",\"id_token\":\"" + idToken + "\"}");
    }

    private static String b64(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static String number(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\\d+)").matcher(json);
        return m.find() ? m.group(1) : "0";
    }

    private static String text(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
