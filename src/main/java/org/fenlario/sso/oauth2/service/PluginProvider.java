/*
 * Reshapes OAuth2 traffic through an OAuth2ProviderDriver plugin obtained from PluginManager while
 * keeping the inherited login flow. setProviderDriver must run before any overridden method, since
 * each one calls the driver. Each request* override asks the driver for a RequestData holding map,
 * URL, method and headers, then sends it through the inherited getOAuth2Response, which calls the
 * driver's prepareUrl and prepareReq too. As a plugin-driver extension point it also blocks
 * deleting a plugin that OAuth2 clients still use.
 */
package org.fenlario.sso.oauth2.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;
import org.fenlario.abstraction.sso.OAuth2ProviderDriver;
import org.fenlario.abstraction.sso.RequestData;
import org.fenlario.core.Platform;
import org.fenlario.core.db.Q;
import org.fenlario.core.plugin.PluginManager;
import org.fenlario.header.core.external.plugin.PluginDriversExtensionPoint;
import org.fenlario.header.errorcode.ErrorCode;
import org.fenlario.header.identity.SessionInventory;
import org.fenlario.header.vo.ResourceVO_;
import org.fenlario.sso.header.OAuth2ClientVO;
import org.fenlario.sso.header.OAuth2ClientVO_;
import org.fenlario.sso.header.OAuth2Response;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

public class PluginProvider extends OAuth2Provider implements PluginDriversExtensionPoint {
    private static final CLogger logger = Utils.getLogger(PluginProvider.class);

    @Autowired
    private PluginManager pluginManager;

    /**
     * One driver per instance; each setProviderDriver call replaces it for every later call on
     * this object.
     */
    private OAuth2ProviderDriver providerDriver;

    /**
     * Returns this so selecting the driver and making a call can be chained; the cast fails with
     * ClassCastException if the plugin is not an OAuth2ProviderDriver.
     */
    public OAuth2Provider setProviderDriver(String providerDriverUuid) {
        providerDriver = (OAuth2ProviderDriver) pluginManager.getPlugin(providerDriverUuid);
        return this;
    }

    @Override
    public String getProviderName() {
        return "plugin";
    }

    @Override
    public String prepareUrl(String requestUrl, MultiValueMap<String, String> map, HttpHeaders headers) {
        return providerDriver.prepareUrl(requestUrl, map, headers);
    }

    @Override
    public HttpEntity<MultiValueMap<String, String>> prepareReq(MultiValueMap<String, String> map, HttpHeaders headers) {
        return providerDriver.prepareReq(map, headers);
    }

    @Override
    public MultiValueMap<String, String> generateRequestCode(String code, String thirdPartyRedirectUrl, OAuth2ClientVO client) {
        // The client is turned into a plain Map by Jackson, so the driver receives the client
        // settings without a dependency on the entity type.
        return providerDriver.generateRequestCode(code, thirdPartyRedirectUrl,
                new ObjectMapper().convertValue(client, Map.class));
    }

    @Override
    public OAuth2Response requestToken(MultiValueMap<String, String> map, String requestUrl, String clientUuid) {
        // The driver may rewrite the form, URL, headers and even the HTTP method, so a request
        // here is not necessarily the fixed POST the base class uses.
        RequestData requestData = providerDriver.buildRequestTokenData(map, requestUrl);

        return getOAuth2Response(requestData.map, requestData.requestUrl,
                clientUuid, requestData.method, requestData.headers);
    }

    @Override
    public OAuth2Response requestLogOut(MultiValueMap<String, String> map, String requestUrl, String clientUuid) {
        RequestData requestData = providerDriver.buildRequestLogOutData(map, requestUrl);

        return getOAuth2Response(requestData.map, requestData.requestUrl,
                clientUuid, requestData.method, requestData.headers);
    }

    @Override
    public ErrorCode doRefreshToken(SessionInventory session, String accessToken, String refreshToken, OAuth2ClientVO clientVO) {
        // A driver can opt out of refreshing; null then means there is nothing to report, matching
        // the base method's meaning of no error.
        if (providerDriver.skipRefreshToken()) {
            return null;
        }

        return super.doRefreshToken(session, accessToken, refreshToken, clientVO);
    }

    @Override
    public OAuth2Response requestRefreshToken(MultiValueMap<String, String> map, String requestUrl, String clientUuid) {
        RequestData requestData = providerDriver.buildRequestRefreshTokenData(map, requestUrl);

        return getOAuth2Response(requestData.map, requestData.requestUrl,
                clientUuid, requestData.method, requestData.headers);
    }

    @Override
    public OAuth2Response requestTokenIntrospect(MultiValueMap<String, String> map, String requestUrl, String clientUuid, HttpHeaders headers) {
        // The caller's headers, including the Basic credential set by tokenIntrospect, are passed
        // to the driver, which decides what finally gets sent.
        RequestData requestData = providerDriver.buildRequestTokenIntrospectData(map, requestUrl, headers);

        return getOAuth2Response(requestData.map, requestData.requestUrl,
                clientUuid, requestData.method, requestData.headers);
    }

    @Override
    public Map<String, Object> parseUserInfo(OAuth2Response response) {
        // The driver receives only the raw body map, not the OAuth2Response wrapper.
        return providerDriver.parseUserInfo(response.getResponse());
    }

    @Override
    public OAuth2Response requestUserInfo(MultiValueMap<String, String> map, String requestUrl, String clientUuid, HttpHeaders headers) {
        RequestData requestData = providerDriver.buildRequestUserInfoData(map, requestUrl, headers);

        return getOAuth2Response(requestData.map, requestData.requestUrl,
                clientUuid, requestData.method, requestData.headers);
    }

    @Override
    public ErrorCode validateDeletePluginDrivers(String pluginUuid) {
        // Returning null permits deletion; otherwise the error lists every client bound to the
        // plugin, e.g. clients a and b give "[uuids:a, b]".
        List<String> clientUuids = Q.New(OAuth2ClientVO.class)
                .eq(OAuth2ClientVO_.pluginUuid, pluginUuid)
                .select(ResourceVO_.uuid)
                .listValues();
        if (clientUuids.isEmpty()) {
            return null;
        }

        return Platform.argerr("Plugin [uuid:%s] is used by the oauth2 clients [uuids:%s] for third-part login.",
                pluginUuid, String.join(", ", clientUuids));
    }
}
