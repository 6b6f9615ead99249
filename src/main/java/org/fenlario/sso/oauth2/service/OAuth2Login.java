/*
 * Declares what each OAuth2 login type supplies to OAuth2ManagerImpl, which keeps one per type:
 * the user name, taken either from a token's claims or from the provider's user-info answer under
 * the client's mapping rules, which token to read, and a session for that name.
 */
package org.fenlario.sso.oauth2.service;

import com.auth0.jwt.interfaces.Claim;

import java.util.List;
import java.util.Map;

import org.fenlario.header.identity.SessionInventory;
import org.fenlario.sso.SSOSystemTags;
import org.fenlario.sso.header.SSOLoginType;
import org.fenlario.sso.header.UserInfomappingRule;
import org.fenlario.sso.oauth2.AuthGlobalProperty;

/**
 * Maps a user who logged in at an OAuth2 or OIDC identity provider onto a local user of one login
 * type, from the claims of a token or from the provider's user info.
 */
public interface OAuth2Login {

    SSOLoginType getLoginType();

    /**
     * Reads claims of a decoded token as auth0 Claim values, while the user-info variant below
     * gets the provider's answer as a plain map.
     */
    String getUserNameFromToken(Map<String, Claim> tokenMap, Map<String, List<UserInfomappingRule>> attributeRuleMap, String clientDetailsUuid);

    String getUserNameFromUserInfo(Map<String, Object> tokenMap, Map<String, List<UserInfomappingRule>> attributeRuleMap, String clientDetailsUuid);

    /**
     * The token, of those the provider gave, whose claims are read.
     */
    String getTokenName(String clientType);

    SessionInventory getSession(String userName);

    /**
     * The claim that holds the login name: the client's tag, else the oidc.get.username setting.
     */
    default String getOAuth2UseAsLoginName(String clientUuid) {
        if (SSOSystemTags.SSO_USE_AS_LOGIN_NAME.hasTag(clientUuid)) {
            return SSOSystemTags.SSO_USE_AS_LOGIN_NAME.getTokenByResourceUuid(clientUuid, SSOSystemTags.SSO_USE_AS_LOGIN_NAME_TOKEN);
        }
        return AuthGlobalProperty.OIDC_ACCOUNT_NAME;
    }
}
