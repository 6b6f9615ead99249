// Host stand-in: request an OAuth2 plug-in driver builds for the identity provider.
package org.fenlario.abstraction.sso;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.MultiValueMap;

public class RequestData {
    public MultiValueMap<String, String> map;
    public String requestUrl;
    public HttpMethod method;
    public HttpHeaders headers;

    public RequestData(MultiValueMap<String, String> map, String requestUrl, HttpMethod method, HttpHeaders headers) {
        this.map = map;
        this.requestUrl = requestUrl;
        this.method = method;
        this.headers = headers;
    }
}
