// Stand-in for an outside OAuth2 plug-in driver (a separate product the host loads): plain OAuth2,
// URLs and forms passed through, every request a POST, user info as it came, no refresh skipped.
package org.fenlario.plugin;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.fenlario.abstraction.sso.OAuth2ProviderDriver;
import org.fenlario.abstraction.sso.RequestData;

public class PlainOAuth2ProviderDriver implements OAuth2ProviderDriver {
    @Override
    public String prepareUrl(String requestUrl, MultiValueMap<String, String> map, HttpHeaders headers) {
        return requestUrl;
    }

    @Override
    public HttpEntity<MultiValueMap<String, String>> prepareReq(MultiValueMap<String, String> map, HttpHeaders headers) {
        return new HttpEntity<>(map, headers);
    }

    @Override
    public MultiValueMap<String, String> generateRequestCode(String code, String thirdPartyRedirectUrl, Map<String, Object> client) {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("grant_type", "authorization_code");
        map.add("redirect_uri", thirdPartyRedirectUrl);
        map.add("client_id", (String) client.get("clientId"));
        map.add("client_secret", (String) client.get("clientSecret"));
        map.add("code", code);
        return map;
    }

    @Override
    public RequestData buildRequestTokenData(MultiValueMap<String, String> map, String requestUrl) {
        return new RequestData(map, requestUrl, HttpMethod.POST, new HttpHeaders());
    }

    @Override
    public RequestData buildRequestLogOutData(MultiValueMap<String, String> map, String requestUrl) {
        return new RequestData(map, requestUrl, HttpMethod.POST, new HttpHeaders());
    }

    @Override
    public RequestData buildRequestRefreshTokenData(MultiValueMap<String, String> map, String requestUrl) {
        return new RequestData(map, requestUrl, HttpMethod.POST, new HttpHeaders());
    }

    @Override
    public RequestData buildRequestTokenIntrospectData(MultiValueMap<String, String> map, String requestUrl, HttpHeaders headers) {
        return new RequestData(map, requestUrl, HttpMethod.POST, headers);
    }

    @Override
    public RequestData buildRequestUserInfoData(MultiValueMap<String, String> map, String requestUrl, HttpHeaders headers) {
        return new RequestData(map, requestUrl, HttpMethod.POST, headers);
    }

    @Override
    public Map<String, Object> parseUserInfo(Map<String, Object> userInfo) {
        return userInfo;
    }

    @Override
    public boolean skipRefreshToken() {
        return false;
    }
}
