// Host stand-in: REST facade, only the RestTemplate factory.
package org.fenlario.header.rest;

public interface RESTFacade {
    static TimeoutRestTemplate createRestTemplate(int readTimeout, int connectTimeout) {
        return new TimeoutRestTemplate(readTimeout, connectTimeout);
    }
}
