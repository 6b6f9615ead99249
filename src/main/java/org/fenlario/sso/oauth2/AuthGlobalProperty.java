/*
 * Global settings for the OAuth2 and OIDC login, each bound to a property name with a default
 * value. When oauth2.token.use is true, getTokenName returns the oauth2.token.userinfo key instead
 * of choosing id_token or access_token by client type.
 */
package org.fenlario.sso.oauth2;

import org.fenlario.core.GlobalProperty;
import org.fenlario.core.GlobalPropertyDefinition;

@GlobalPropertyDefinition
public class AuthGlobalProperty {

    @GlobalProperty(name = "oidc.get.username", defaultValue = "preferred_username")
    public static String OIDC_ACCOUNT_NAME;

    @GlobalProperty(name = "skip.refresh.token", defaultValue = "false")
    public static boolean SKIP_REFRESH_TOKEN;

    @GlobalProperty(name = "oauth2.token.userinfo", defaultValue = "access_token")
    public static String OAUTH2_GET_TOKEN_USERINFO;

    @GlobalProperty(name = "oauth2.token.use", defaultValue = "false")
    public static boolean OAUTH2_TOKEN_USE;

    @GlobalProperty(name = "jwt.secret.key", defaultValue = "JWT_SECRET_PLACEHOLDER")
    public static String JWT_SECRET_KEY;
}
