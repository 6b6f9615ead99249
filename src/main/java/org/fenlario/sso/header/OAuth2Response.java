/*
 * Carries the outcome of a provider call; callers tell success from failure by the error code,
 * which the tests expect to be null after a logout that worked and set after a refused refresh.
 */
package org.fenlario.sso.header;

import java.util.Map;

import org.fenlario.header.errorcode.ErrorCode;

/**
 * The identity provider's answer: the response body, or the error when the request failed.
 */
public class OAuth2Response {
    private ErrorCode errorCode;
    private Map<String, Object> response;

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public Map<String, Object> getResponse() {
        return response;
    }

    public void setResponse(Map<String, Object> response) {
        this.response = response;
    }
}
