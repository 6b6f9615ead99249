// Stand-in for the identity provider (an outside OAuth2/OIDC server): an HTTP server on a free
// loopback port, for one client, whose users and their claims are given by whoever starts it.
// Tokens are JWTs signed with a key of its own; each endpoint refuses what it does not know.
package org.fenlario.idp;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.util.UriComponentsBuilder;
import org.fenlario.core.Platform;
import org.fenlario.utils.gson.JSONObjectUtil;

public class IdentityProvider {
    private static final Map<String, Object> INACTIVE = Map.of("error", "invalid_grant", "error_description", "Token is not active");

    private final HttpServer server;
    private final Map<String, Map<String, Object>> users;
    private final String clientId;
    private final String clientSecret;
    private final Algorithm algorithm = Algorithm.HMAC256(Platform.getUuid());
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private volatile long tokenSeconds = 300;

    /**
     * users: claims by user name; the map is read on every request, so changes to it show at once.
     */
    public IdentityProvider(Map<String, Map<String, Object>> users, String clientId, String clientSecret) throws IOException {
        this.users = users;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.createContext("/token/introspect", this::introspect);
        server.createContext("/userinfo", this::userinfo);
        server.createContext("/logout", this::logout);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /**
     * How long the tokens issued from now on live; a negative number issues them expired.
     */
    public void setTokenSeconds(long tokenSeconds) {
        this.tokenSeconds = tokenSeconds;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The browser at the login page; the user named in "username" signs in, and the browser is sent
     * back to the client with a code and the state.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String user = params.get("username");
        // Any user in the map named by "username" signs in with no password, and the redirect_uri
        // is used as given rather than matched to a registered one, unlike a real provider.
        if (!clientId.equals(params.get("client_id")) || !users.containsKey(user) || params.get("redirect_uri") == null) {
            reply(exchange, 400, Map.of("error", "invalid_request"));
            return;
        }
        String code = Platform.getUuid();
        codes.put(code, user);
        exchange.getResponseHeaders().add("Location", UriComponentsBuilder.fromUriString(params.get("redirect_uri"))
                .queryParam("code", code).queryParam("state", params.get("state")).toUriString());
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        if (!clientId.equals(params.get("client_id")) || !clientSecret.equals(params.get("client_secret"))) {
            reply(exchange, 401, Map.of("error", "invalid_client"));
            return;
        }
        String grant = String.valueOf(params.get("grant_type"));
        String user = grant.equals("authorization_code") ? codes.remove(String.valueOf(params.get("code")))
                : grant.equals("refresh_token") ? refreshTokens.remove(String.valueOf(params.get("refresh_token"))) : null;
        if (user == null) {
            reply(exchange, 400, INACTIVE);
            return;
        }
        String refreshToken = Platform.getUuid();
        refreshTokens.put(refreshToken, user);
        // Access and ID tokens are built alike from all the user's claims, with no iss claim,
        // which OpenID Connect requires in an ID token; refresh tokens never expire but each works
        // only once.
        reply(exchange, 200, Map.of("access_token", sign(user), "id_token", sign(user), "refresh_token", refreshToken,
                "token_type", "Bearer", "expires_in", tokenSeconds));
    }

    private void introspect(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String client = Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        if (!("Basic " + client).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, Map.of("error", "invalid_client"));
            return;
        }
        reply(exchange, 200, Map.of("active", verify(params.get("token")) != null));
    }

    private void userinfo(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String user = verify(authorization.replaceFirst("^Bearer ", ""));
        if (user == null) {
            reply(exchange, 401, Map.of("error", "invalid_token"));
            return;
        }
        // The claims go back as given, so the reply holds "sub" only when the user's map does,
        // whereas OpenID Connect always returns it.
        reply(exchange, 200, users.get(user));
    }

    /**
     * Ends the login of the refresh token given: it is refused from then on.
     */
    private void logout(HttpExchange exchange) throws IOException {
        // Only the refresh token is dropped, not the browser session that an OpenID Connect
        // end-session endpoint ends; access tokens already issued still pass verify until they
        // expire.
        Map<String, String> params = params(exchange);
        if (refreshTokens.remove(String.valueOf(params.get("refresh_token"))) == null) {
            reply(exchange, 400, INACTIVE);
            return;
        }
        reply(exchange, 200, Map.of("logout", true));
    }

    private String sign(String user) {
        return JWT.create().withPayload(users.get(user)).withSubject(user).withAudience(clientId)
                .withIssuedAt(new Date()).withJWTId(Platform.getUuid())
                .withExpiresAt(new Date(System.currentTimeMillis() + tokenSeconds * 1000)).sign(algorithm);
    }

    /**
     * The user of a token this provider signed and that has not expired, else null.
     */
    private String verify(String token) {
        try {
            String user = JWT.require(algorithm).build().verify(String.valueOf(token)).getSubject();
            return users.containsKey(user) ? user : null;
        } catch (JWTVerificationException e) {
            return null;
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : (query + "&" + body).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, Map<String, ?> body) throws IOException {
        byte[] json = JSONObjectUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }
}
