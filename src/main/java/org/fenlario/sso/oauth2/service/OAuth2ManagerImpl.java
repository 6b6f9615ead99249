/*
 * Indexes the OAuth2Login extensions by the string of their login type when start runs, refusing
 * two for one type, and hands them out to logins afterwards, so start must run before
 * getOAuth2Login finds anything. Alongside, it keeps authorize states in an expiring cache, builds
 * the form bodies posted to the provider, and keeps each login session's provider tokens in
 * SSOTokenVO rows. A refresh goes from the session's row to its client and then to the provider
 * driver that client names.
 */
package org.fenlario.sso.oauth2.service;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.fenlario.core.Platform;
import org.fenlario.core.componentloader.PluginRegistry;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.header.Component;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.sso.JWTUtils;
import org.fenlario.sso.header.OAuth2ClientVO;
import org.fenlario.sso.header.SSOTokenVO;
import org.fenlario.sso.header.SSOTokenVO_;
import org.fenlario.sso.oauth2.AuthCache;
import org.fenlario.sso.oauth2.AuthGlobalProperty;

/**
 * Keeps one OAuth2Login per login type, collected from plugins when the component starts, the
 * state of authorize requests under way, and the identity provider's tokens of each login session.
 */
public class OAuth2ManagerImpl implements OAuth2Manager, Component {

    @Autowired
    private PluginRegistry pluginRegistry;
    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private PluginProvider pluginProvider;

    /**
     * Written only by start and read on every login; a type with no entry makes getOAuth2Login
     * throw.
     */
    private Map<String, OAuth2Login> loginTypes = new ConcurrentHashMap<>();

    /**
     * Entries expire ten minutes after they are put, read or not, so a callback that comes later
     * finds no state under its key.
     */
    private final Cache<String, AuthCache> authStateCache = CacheBuilder.newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build();

    @Override
    public boolean start() {
        // Each extension is checked against those already indexed, so a second handler of one type
        // fails start with both class names instead of replacing the first.
        for (OAuth2Login ext : pluginRegistry.getExtensionList(OAuth2Login.class)) {
            OAuth2Login old = loginTypes.get(ext.getLoginType().toString());
            if (old != null) {
                throw new OperationFailureException(Platform.operr("duplicate oauth2Login[%s, %s] for type[%s]", ext.getClass().getName(), old.getClass().getName(), ext.getLoginType()));
            }

            loginTypes.put(ext.getLoginType().toString(), ext);
        }
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    public OAuth2Login getOAuth2Login(String type) {
        OAuth2Login login = loginTypes.get(type);
        if (login == null) {
            throw new OperationFailureException(Platform.operr("Cannot find OAuth2Login for type(%s)", type));
        }
        return login;
    }

    /**
     * Authorize requests under way, by state; an entry expires ten minutes after it is put.
     */
    public Cache<String, AuthCache> getAuthStateCache() {
        return authStateCache;
    }

    public void sendResponse(int status, String text, HttpServletResponse response) throws IOException {
        response.setStatus(status);
        response.getWriter().write(text);
    }

    public MultiValueMap<String, String> generateTokenIntrospect(String token) {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("token", token);
        return map;
    }

    /**
     * Client id and secret go in the form body, not in an authorization header.
     */
    public MultiValueMap<String, String> generateRefreshToken(String clientId, String clientSecret, String refreshToken) {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("grant_type", "refresh_token");
        map.add("client_id", clientId);
        map.add("client_secret", clientSecret);
        map.add("refresh_token", refreshToken);
        return map;
    }

    /**
     * "openid,email" becomes "openid email"; no scope at all becomes "openid".
     */
    public String normalizeOAuth2Scope(String scope) {
        // Comma and space both separate and empty pieces are dropped, so 'openid, email' gives two
        // scopes; a null scope yields null and a blank one an empty array, and both end as openid.
        String[] scopes = StringUtils.split(scope, ", ");
        return scopes == null || scopes.length == 0 ? "openid" : String.join(" ", scopes);
    }

    @Override
    public MultiValueMap<String, String> generateRequestPassword(String userName, String clientUuid, String clientType) {
        OAuth2ClientVO client = dbf.findByUuid(clientUuid, OAuth2ClientVO.class);
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("grant_type", "password");
        map.add("client_id", client.getClientId());
        map.add("client_secret", client.getClientSecret());
        map.add("username", userName);
        // the password is a short-lived token of this server, so it is good for one login only
        map.add("password", JWTUtils.generateJwtTokenWithClaim(userName, Map.of("clientType", clientType), 60));
        // An unset client scope still asks for openid through the normalizing above.
        map.add("scope", normalizeOAuth2Scope(client.getScope()));
        return map;
    }

    /**
     * Writes a new row for each login; a token missing from the map stays null, for example the id
     * token of an answer without id_token.
     */
    public void saveOAuth2Token(Map<String, String> tokens, SessionInventory session, String clientUuid) {
        SSOTokenVO vo = new SSOTokenVO();
        vo.setUuid(Platform.getUuid());
        vo.setClientUuid(clientUuid);
        vo.setSessionUuid(session.getUuid());
        vo.setUserUuid(session.getUserUuid());
        setTokens(vo, tokens);
        dbf.persist(vo);
    }

    /**
     * The tokens the provider gave anew replace the session's; the others stay.
     */
    public void updateOAuth2Token(Map<String, String> tokens, SessionInventory session) {
        // A session with no stored row is left alone and nothing is written.
        SSOTokenVO vo = findOAuth2Token(session);
        if (vo != null) {
            setTokens(vo, tokens);
            dbf.update(vo);
        }
    }

    public void cleanOAuth2Token(SessionInventory session) {
        Q.New(SSOTokenVO.class).eq(SSOTokenVO_.sessionUuid, session.getUuid()).hardDelete();
    }

    /**
     * Refreshes the session's tokens at the provider once the access token has expired. Returns the
     * provider's error, or null.
     */
    @Override
    public ErrorCode refreshToken(SessionInventory session) {
        // With the skip setting on, no token is refreshed and null reports no error.
        if (AuthGlobalProperty.SKIP_REFRESH_TOKEN) {
            return null;
        }
        SSOTokenVO vo = findOAuth2Token(session);
        // A session with no provider tokens has nothing to refresh and reports no error.
        if (vo == null) {
            return null;
        }

        OAuth2ClientVO client = dbf.findByUuid(vo.getClientUuid(), OAuth2ClientVO.class);
        // The client's pluginUuid selects the driver, which gets the session, the stored access
        // and refresh tokens and the client; its error, or null, goes back to the caller
        // unchanged.
        return pluginProvider.setProviderDriver(client.getPluginUuid())
                .doRefreshToken(session, vo.getAccessToken(), vo.getRefreshToken(), client);
    }

    /**
     * Shared by update and refresh, which both read null as the session having no provider tokens.
     */
    private SSOTokenVO findOAuth2Token(SessionInventory session) {
        return Q.New(SSOTokenVO.class).eq(SSOTokenVO_.sessionUuid, session.getUuid()).find();
    }

    /**
     * Copies only keys that are present, so an absent key keeps the old value while a key present
     * with null overwrites it. Example: a refresh answer with access_token and refresh_token but
     * no id_token replaces those two and keeps the stored id token.
     */
    private static void setTokens(SSOTokenVO vo, Map<String, String> tokens) {
        if (tokens.containsKey("access_token")) {
            vo.setAccessToken(tokens.get("access_token"));
        }
        if (tokens.containsKey("id_token")) {
            vo.setIdToken(tokens.get("id_token"));
        }
        if (tokens.containsKey("refresh_token")) {
            vo.setRefreshToken(tokens.get("refresh_token"));
        }
    }
}
