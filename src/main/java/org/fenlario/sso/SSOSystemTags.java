/*
 * Declares three patterned system tags that attach to SSO client resources. Each tag has the form
 * "name::{token}", and the token constant names the placeholder that is read back from the tag.
 */
package org.fenlario.sso;

import org.fenlario.header.tag.TagDefinition;
import org.fenlario.sso.header.SSOClientVO;
import org.fenlario.tag.PatternedSystemTag;

@TagDefinition
public class SSOSystemTags {

    /**
     * Placeholder for the user info mapping configuration stored on a client.
     */
    public static String USER_INFO_CONFIGURATION_TOKEN = "userInfoConfigurationMapping";
    public static PatternedSystemTag OAUTH2_USER_INFO_CONFIGURATION = new PatternedSystemTag(String.format("userInfoConfigurationMapping::{%s}",
            USER_INFO_CONFIGURATION_TOKEN), SSOClientVO.class);

    /**
     * Placeholder naming the attribute that serves as login name.
     */
    public static String SSO_USE_AS_LOGIN_NAME_TOKEN = "ssoUseAsLoginName";
    public static PatternedSystemTag SSO_USE_AS_LOGIN_NAME = new PatternedSystemTag(String.format("ssoUseAsLoginName::{%s}",
            SSO_USE_AS_LOGIN_NAME_TOKEN), SSOClientVO.class);

    public static String SSO_USE_AS_GROUP_NAME_TOKEN = "ssoUseAsGroupName";
    public static PatternedSystemTag SSO_USE_AS_GROUP_NAME = new PatternedSystemTag(String.format("ssoUseAsGroupName::{%s}",
            SSO_USE_AS_GROUP_NAME_TOKEN), SSOClientVO.class);
}
