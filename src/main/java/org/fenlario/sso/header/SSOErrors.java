/*
 * Error codes; INVALID_SSO_TOKEN marks a refresh token that is refused.
 */
package org.fenlario.sso.header;

public enum SSOErrors {
    INVALID_SSO_TOKEN
}
