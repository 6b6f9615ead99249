// Host stand-in: driver interface of outside OAuth2 plug-ins: how requests to one kind of identity provider are built.
package org.fenlario.abstraction.sso;

import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

public interface OAuth2ProviderDriver {
    String prepareUrl(String requestUrl, MultiValueMap<String, String> map, HttpHeaders headers);

    HttpEntity<MultiValueMap<String, String>> prepareReq(MultiValueMap<String, String> map, HttpHeaders headers);

    MultiValueMap<String, String> generateRequestCode(String code, String thirdPartyRedirectUrl, Map<String, Object> client);

    RequestData buildRequestTokenData(MultiValueMap<String, String> map, String requestUrl);

    RequestData buildRequestLogOutData(MultiValueMap<String, String> map, String requestUrl);

    RequestData buildRequestRefreshTokenData(MultiValueMap<String, String> map, String requestUrl);

    RequestData buildRequestTokenIntrospectData(MultiValueMap<String, String> map, String requestUrl, HttpHeaders headers);

    RequestData buildRequestUserInfoData(MultiValueMap<String, String> map, String requestUrl, HttpHeaders headers);

    Map<String, Object> parseUserInfo(Map<String, Object> userInfo);

    boolean skipRefreshToken();
}
