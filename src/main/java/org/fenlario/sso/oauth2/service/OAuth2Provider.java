/*
 * Runs the OAuth2 authorization-code login against an external identity server and turns the
 * returned tokens into a platform session. authorize stores an AuthCache under a fresh state value
 * and redirects the browser; once tokens are in hand, loginZStack resolves the user either by
 * decoding a token as a JWT (loginByToken) or by calling the userinfo endpoint (getUserInfo),
 * saves the tokens and passes the session to the SSO redirect. Every outbound call funnels through
 * getOAuth2Response, whose prepareUrl and prepareReq hooks, like the request* methods, a subclass
 * may override to reshape requests. tokenIntrospect and doRefreshToken reuse the same path to
 * check or renew tokens.
 */
package org.fenlario.sso.oauth2.service;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.util.UriComponentsBuilder;
import org.fenlario.core.CoreGlobalProperty;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.cloudbus.EventFacadeImpl;
import org.fenlario.core.componentloader.PluginRegistry;
import org.fenlario.core.db.DatabaseFacade;
import org.fenlario.core.db.Q;
import org.fenlario.core.retry.Retry;
import org.fenlario.core.retry.RetryCondition;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.rest.RESTFacade;
import org.fenlario.header.rest.TimeoutRestTemplate;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.sso.header.OAuth2ClientVO;
import org.fenlario.sso.header.OAuth2Response;
import org.fenlario.sso.header.SSOErrors;
import org.fenlario.sso.header.UserInfomappingRule;
import org.fenlario.sso.oauth2.AuthCache;
import org.fenlario.sso.oauth2.AuthGlobalProperty;
import org.fenlario.sso.service.SSOManager;
import org.fenlario.utils.Utils;
import org.fenlario.utils.gson.JSONObjectUtil;
import org.fenlario.utils.logging.CLogger;

/**
 * Subclasses must supply getProviderName and may override any public request or parsing hook; the
 * login flow itself stays here and calls those hooks.
 */
public abstract class OAuth2Provider {
    private static final CLogger logger = Utils.getLogger(OAuth2Provider.class);

    @Autowired
    private PluginRegistry pluginRegistry;
    @Autowired
    private EventFacadeImpl evtf;
    @Autowired
    private SSOManager sso;
    @Autowired
    private CloudBus bus;
    @Autowired
    private DatabaseFacade dbf;
    @Autowired
    private OAuth2ManagerImpl oAuth2Manager;

    /**
     * One static template shared by every provider instance and subclass, with read and connect
     * timeouts taken from the core REST facade properties.
     */
    protected static final TimeoutRestTemplate http = RESTFacade.createRestTemplate(CoreGlobalProperty.REST_FACADE_READ_TIMEOUT,
            CoreGlobalProperty.REST_FACADE_CONNECT_TIMEOUT);

    public abstract String getProviderName();

    public void tokenIntrospect(String accessToken, String idToken, String refreshToken, OAuth2ClientVO client,
                                AuthCache cache, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // A missing refresh token ends the flow with an HTTP 200 reply carrying a message rather
        // than an error status, so no introspection or login happens.
        if (StringUtils.isEmpty(refreshToken)) {
            oAuth2Manager.sendResponse(200, "refresh_token is not null", response);
            return;
        }

        List<String> tokens = new ArrayList<>();
        if (!StringUtils.isEmpty(accessToken)) {
            tokens.add(accessToken);
        }
        // The id token is added when present, or when no access token was added, so the list is
        // never empty; with both tokens empty, the empty id token is still introspected.
        if (!StringUtils.isEmpty(idToken) || tokens.isEmpty()) {
            tokens.add(idToken);
        }
        // The Basic credential is clientId:clientSecret Base64-encoded once and reused on every
        // introspection call in the loop.
        String authorization = Base64.encodeBase64String(String.format("%s:%s",
                client.getClientId(), client.getClientSecret()).getBytes());

        for (String token : tokens) {
            MultiValueMap<String, String> httpMap = oAuth2Manager.generateTokenIntrospect(token);
            HttpHeaders headers = new HttpHeaders();
            headers.setBasicAuth(authorization);
            // The introspection endpoint is derived by appending "/introspect" to the client's
            // token URL.
            OAuth2Response oauth2Response = requestTokenIntrospect(httpMap, client.getTokenUrl() + "/introspect", client.getClientId(), headers);
            if (oauth2Response.getErrorCode() != null) {
                throw new OperationFailureException(oauth2Response.getErrorCode());
            }

            Map<String, Object> oauth2Res = oauth2Response.getResponse();
            // Every collected token must report active; the first inactive one replies with HTTP
            // 200 and a message and stops before any login.
            if (!(Boolean) oauth2Res.get("active")) {
                oAuth2Manager.sendResponse(200, "accecc_token or id_token active is false", response);
                return;
            }
        }

        Map<String, String> tokenResponse = new HashMap<>();
        tokenResponse.put("access_token", accessToken);
        tokenResponse.put("id_token", idToken);
        tokenResponse.put("refresh_token", refreshToken);
        // State is passed as null because this path never created a state cache entry, so
        // loginZStack skips invalidation.
        loginZStack(tokenResponse, client, cache, null, request, response);
    }

    public void authorize(HttpServletRequest request, HttpServletResponse response,
                          String thirdPartyRedirectUrl, String scope) {
        try {
            // The state UUID is both the cache key and the state query parameter, letting the
            // identity server's returned state be matched to this AuthCache.
            String state = Platform.getUuid();
            if (scope == null) {
                scope = "openid";
            }
            // save state code cache
            AuthCache cache = new AuthCache();
            cache.setState(state);
            cache.setScope(scope);
            cache.setClientUuid(request.getParameter("clientUuid"));
            cache.setRedirectUrl(request.getParameter("redirect"));
            cache.setProjectUuid(request.getParameter("projectUuid"));
            cache.setZoneUuid(request.getParameter("zoneUuid"));

            oAuth2Manager.getAuthStateCache().put(state, cache);
            cache.setThirdPartyRedirectUrl(thirdPartyRedirectUrl);

            // The client is found by the clientUuid request parameter stored in the cache just
            // above; its authorization URL is the base of the redirect.
            OAuth2ClientVO oauth2Client = Q.New(OAuth2ClientVO.class).eq(ResourceVO_.uuid, cache.getClientUuid()).find();
            String url = UriComponentsBuilder.fromHttpUrl(oauth2Client.getAuthorizationUrl())
                    .queryParam("response_type", "code")
                    .queryParam("client_id", oauth2Client.getClientId())
                    .queryParam("redirect_uri", thirdPartyRedirectUrl)
                    .queryParam("scope", scope)
                    .queryParam("state", state)
                    .toUriString();
            if (logger.isTraceEnabled()) {
                logger.trace("response code url: " + url);
            }
            // Only an IOException from the redirect is caught; it is rethrown as an
            // OperationFailureException.
            response.sendRedirect(url);
        } catch (IOException e) {
            throw new OperationFailureException(Platform.operr("get code response has error : %s", e));
        }
    }

    public OAuth2Response requestUserInfo(MultiValueMap<String, String> map, String requestUrl,
                                          String clientUuid, HttpHeaders headers) {
        return getOAuth2Response(map, requestUrl, clientUuid, HttpMethod.POST, headers);
    }

    public OAuth2Response requestToken(MultiValueMap<String, String> map, String requestUrl, String clientUuid) {
        return getOAuth2Response(map, requestUrl, clientUuid, HttpMethod.POST, new HttpHeaders());
    }

    public OAuth2Response requestLogOut(MultiValueMap<String, String> map, String requestUrl, String clientUuid) {
        return getOAuth2Response(map, requestUrl, clientUuid, HttpMethod.POST, new HttpHeaders());
    }

    public OAuth2Response requestRefreshToken(MultiValueMap<String, String> map, String requestUrl, String clientUuid) {
        return getOAuth2Response(map, requestUrl, clientUuid, HttpMethod.POST, new HttpHeaders());
    }

    public OAuth2Response requestTokenIntrospect(MultiValueMap<String, String> map, String requestUrl, String clientUuid, HttpHeaders headers) {
        return getOAuth2Response(map, requestUrl, clientUuid, HttpMethod.POST, headers);
    }

    public String prepareUrl(String requestUrl, MultiValueMap<String, String> map, HttpHeaders headers) {
        return UriComponentsBuilder.fromHttpUrl(requestUrl).toUriString();
    }

    public HttpEntity<MultiValueMap<String, String>> prepareReq(MultiValueMap<String, String> map, HttpHeaders headers) {
        return new HttpEntity<>(map, headers);
    }

    /**
     * Never lets the HTTP failures it catches escape: the result carries either an error code or
     * the response body, so every caller checks getErrorCode first. The caller's headers object is
     * modified in place.
     */
    public OAuth2Response getOAuth2Response(MultiValueMap<String, String> map, String requestUrl,
                                            String clientUuid, HttpMethod method, HttpHeaders headers) {
        OAuth2Response response = new OAuth2Response();
        String url = prepareUrl(requestUrl, map, headers);
        // Content type is forced to form-urlencoded after prepareUrl but before prepareReq,
        // overriding any content type the caller or a hook set earlier.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        HttpEntity<MultiValueMap<String, String>> req = prepareReq(map, headers);
        if (logger.isTraceEnabled()) {
            logger.trace(String.format("oauth2 json %s[%s], %s", method, url, req));
        }

        try {
            // Retry reruns the exchange on the listed exceptions, waiting the interval of 2
            // between attempts; the attempt count comes from Retry's own defaults.
            ResponseEntity<Map> rsp = new Retry<ResponseEntity<Map>>() {
                {
                    interval = 2;
                }

                @Override
                @RetryCondition(onExceptions = {IOException.class, RestClientException.class, HttpClientErrorException.class})
                protected ResponseEntity<Map> call() {
                    return http.exchange(url, method, req, Map.class);
                }
            }.run();

            // invalid sso token
            if (rsp.getStatusCode().is4xxClientError() && rsp.getBody() != null &&
                    rsp.getBody().containsValue("Token is not active")) {
                // A 4xx body holding the value "Token is not active" maps to INVALID_SSO_TOKEN so
                // callers can tell an expired token apart from other HTTP failures.
                response.setErrorCode(Platform.err(SSOErrors.INVALID_SSO_TOKEN, "error requesting token in clientUuid[%s], reason: %s",
                        clientUuid, rsp.getBody()));
                return response;
            }
            // Any other non-2xx status, including a 4xx without that marker, becomes a generic
            // operation error holding status and body.
            if (!rsp.getStatusCode().is2xxSuccessful()) {
                response.setErrorCode(Platform.operr("HTTP ERROR, status code: %s, body: %s", rsp.getStatusCode(), rsp.getBody()));
                return response;
            }
            if (logger.isTraceEnabled()) {
                logger.trace(String.format("oauth2 json response %s[%s], %s", method, url, rsp.getBody()));
            }

            response.setResponse(rsp.getBody());
            return response;
        } catch (HttpStatusCodeException e) {
            response.setErrorCode(Platform.operr("failed to %s to %s, status code: %s, response body: %s",
                    method, url, e.getStatusCode(), e.getResponseBodyAsString()));
            return response;
        } catch (ResourceAccessException e) {
            response.setErrorCode(Platform.operr("failed to %s to %s, IO Error: %s", method, url, e.getMessage()));
            return response;
        }
    }

    /**
     * User lookup is chosen by configuration: with no userinfo URL the token itself is decoded,
     * otherwise the userinfo endpoint is queried. Tokens are saved before the state is invalidated
     * and before the redirect, so the redirected session already has them.
     */
    public void loginZStack(Map<String, String> tokenResponse, OAuth2ClientVO client,
                            AuthCache cache, String state,
                            HttpServletRequest request, HttpServletResponse response) throws IOException {
        SessionInventory session;
        if (StringUtils.isEmpty(client.getUserinfoUrl())) {
            session = loginByToken(tokenResponse, client);
        } else {
            session = getUserInfo(tokenResponse, client, request, response);
        }
        // null: the response was already sent
        if (session == null) {
            return;
        }

        // save access token
        oAuth2Manager.saveOAuth2Token(tokenResponse, session, client.getUuid());
        // Only the authorization-callback path supplies a state; introspection passes null and
        // nothing is invalidated.
        if (!StringUtils.isEmpty(state)) {
            oAuth2Manager.getAuthStateCache().invalidate(state);
        }

        sso.redirect(request, response, session, client.getUuid(), cache);
    }

    public SessionInventory loginByToken(Map<String, String> tokenResponse, OAuth2ClientVO client) {
        if (logger.isTraceEnabled()) {
            logger.trace("token response: " + JSONObjectUtil.toJsonString(tokenResponse));
        }
        // parse user info
        OAuth2Login login = oAuth2Manager.getOAuth2Login(client.getLoginType());
        DecodedJWT jwt = JWT.decode(
                tokenResponse.get(login.getTokenName(client.getClientType())));
        Map<String, Claim> map = jwt.getClaims();
        // Mapping rules configured for this client drive which claim becomes the username.
        Map<String, List<UserInfomappingRule>> attributeRuleMap =
                sso.generateUserInfoMappingConfig(client.getUuid());
        String userName = login.getUserNameFromToken(map, attributeRuleMap, client.getUuid());

        return login.getSession(userName);
    }

    public SessionInventory getUserInfo(Map<String, String> tokenResponse, OAuth2ClientVO client,
                                        HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (logger.isTraceEnabled()) {
            logger.trace("token response: " + JSONObjectUtil.toJsonString(tokenResponse));
        }

        // parse user info
        OAuth2Login login = oAuth2Manager.getOAuth2Login(client.getLoginType());
        // The token named by OAUTH2_GET_TOKEN_USERINFO is the bearer credential; if it is absent
        // an HTTP 200 message is sent and null tells loginZStack the reply is already written.
        if (!tokenResponse.containsKey(AuthGlobalProperty.OAUTH2_GET_TOKEN_USERINFO)) {
            oAuth2Manager.sendResponse(200, "access_token is not null", response);
            return null;
        }

        String accessToken = tokenResponse.get(AuthGlobalProperty.OAUTH2_GET_TOKEN_USERINFO);
        // The form body is empty; the token travels only in the Authorization Bearer header.
        MultiValueMap<String, String> httpMap = new LinkedMultiValueMap<>();
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(accessToken);
        OAuth2Response oauth2Response = requestUserInfo(httpMap, client.getUserinfoUrl(), client.getClientId(), headers);
        if (logger.isTraceEnabled()) {
            logger.trace("userinfo response: " + JSONObjectUtil.toJsonString(oauth2Response.getResponse()));
        }
        // Unlike the missing-token case, a failed userinfo call throws instead of replying.
        if (oauth2Response.getErrorCode() != null) {
            throw new OperationFailureException(oauth2Response.getErrorCode());
        }

        // parseUserInfo is a hook: here it returns the body unchanged, while a subclass may
        // reshape it before the mapping rules run.
        Map<String, Object> oauth2Res = parseUserInfo(oauth2Response);
        Map<String, List<UserInfomappingRule>> attributeRuleMap =
                sso.generateUserInfoMappingConfig(client.getUuid());
        String userName = login.getUserNameFromUserInfo(oauth2Res, attributeRuleMap, client.getUuid());

        return login.getSession(userName);
    }

    public Map<String, Object> parseUserInfo(OAuth2Response response) {
        return response.getResponse();
    }

    public MultiValueMap<String, String> generateRequestCode(String code, String thirdPartyRedirectUrl, OAuth2ClientVO client) {
        return assembleOAuth2RequestParams(code, thirdPartyRedirectUrl, client);
    }

    /**
     * Builds the standard authorization_code exchange form; redirect_uri must be the same value
     * sent from authorize, and the client's scope is normalised by the manager before sending.
     */
    protected MultiValueMap<String, String> assembleOAuth2RequestParams(String code, String thirdPartyRedirectUrl, OAuth2ClientVO client) {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("grant_type", "authorization_code");
        map.add("redirect_uri", thirdPartyRedirectUrl);
        map.add("client_id", client.getClientId());
        map.add("client_secret", client.getClientSecret());
        map.add("code", code);
        map.add("scope", oAuth2Manager.normalizeOAuth2Scope(client.getScope()));
        return map;
    }

    /**
     * Returns null both when no refresh is needed and when it succeeds; an ErrorCode means the
     * refresh failed and the stored tokens were cleared.
     */
    public ErrorCode doRefreshToken(SessionInventory session, String accessToken,
                                    String refreshToken, OAuth2ClientVO clientVO) {
        // The database's current_timestamp is the clock for expiry, so the check does not depend
        // on this host's local time.
        Query query = dbf.getEntityManager().createNativeQuery("select current_timestamp()");
        Timestamp ts = (Timestamp) query.getSingleResult();

        DecodedJWT jwt = JWT.decode(accessToken);
        Map<String, Claim> map = jwt.getClaims();
        // An access token without an exp claim is treated as never needing a refresh.
        if (!map.containsKey("exp")) {
            return null;
        }

        Date expireTime = map.get("exp").asDate();
        // Refresh only once expiry is not after now: with exp at 10:05 and database time 10:00 it
        // returns null; with exp at 09:59 it goes on to refresh.
        if (new Timestamp(expireTime.getTime()).after(ts)) {
            return null;
        }

        MultiValueMap<String, String> httpMap = oAuth2Manager.generateRefreshToken(
                clientVO.getClientId(), clientVO.getClientSecret(), refreshToken);
        OAuth2Response response = requestRefreshToken(httpMap,
                clientVO.getTokenUrl(), clientVO.getUuid());
        // On failure the session's OAuth2 tokens are cleared and the error is handed back to the
        // caller.
        if (response.getErrorCode() != null) {
            oAuth2Manager.cleanOAuth2Token(session);
            return response.getErrorCode();
        }

        // Every value is converted with toString so the map fits the String-typed token store; a
        // numeric expires_in of 3600 is stored as "3600".
        Map<String, String> tokenResponse = response.getResponse().entrySet().stream()
                .collect(Collectors.toMap(entry -> entry.getKey(), entry -> entry.getValue().toString()));
        oAuth2Manager.updateOAuth2Token(tokenResponse, session);
        return null;
    }
}
