/*
 * Declares a single callback that receives an access token string and a string-keyed map of
 * values.
 */
package org.fenlario.sso.service;

import java.util.Map;

public interface SSOServerExtensionPoint {
    void afterGetOAuth2Token(String accessToken, Map<String, Object> jsonAsMap);
}
