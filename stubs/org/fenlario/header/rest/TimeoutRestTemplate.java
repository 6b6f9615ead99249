// Host stand-in: RestTemplate with timeouts that hands back 4xx and 5xx responses instead of throwing.
package org.fenlario.header.rest;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

public class TimeoutRestTemplate extends RestTemplate {
    public TimeoutRestTemplate(int readTimeout, int connectTimeout) {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setReadTimeout(readTimeout);
        factory.setConnectTimeout(connectTimeout);
        // a streamed body makes HttpURLConnection throw on a 401 instead of handing it back
        factory.setOutputStreaming(false);
        setRequestFactory(factory);
        setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }
        });
    }
}
