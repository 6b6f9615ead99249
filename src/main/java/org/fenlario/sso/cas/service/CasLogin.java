/*
 * Declares what each CAS login type supplies: its type key, the local user name derived from the
 * validated CAS attributes under the client's mapping rules, and a session for that name. The
 * default method reads which CAS attribute carries the login name from a tag on the client.
 */
package org.fenlario.sso.cas.service;

import java.util.List;
import java.util.Map;

import org.fenlario.header.identity.SessionInventory;
import org.fenlario.sso.SSOSystemTags;
import org.fenlario.sso.header.SSOLoginType;
import org.fenlario.sso.header.UserInfomappingRule;

/**
 * Maps a user whom CAS has validated onto a local user of one login type.
 */
public interface CasLogin {

    SSOLoginType getLoginType();

    String getUserName(Map<String, String> customerAttributes, Map<String, List<UserInfomappingRule>> attributeRuleMap, String clientDetailsUuid);

    SessionInventory getSession(String userName);

    /**
     * The CAS attribute that holds the login name, from the client's tag.
     */
    default String getCasUseAsLoginName(String clientUuid) {
        return SSOSystemTags.SSO_USE_AS_LOGIN_NAME.getTokenByResourceUuid(clientUuid, SSOSystemTags.SSO_USE_AS_LOGIN_NAME_TOKEN);
    }
}
