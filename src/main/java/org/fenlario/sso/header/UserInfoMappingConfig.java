/*
 * Holds the ordered list of user info mapping rules configured for a client.
 */
package org.fenlario.sso.header;

import java.util.List;

public class UserInfoMappingConfig {

    private List<UserInfomappingRule> rules;

    public List<UserInfomappingRule> getRules() {
        return rules;
    }

    public void setRules(List<UserInfomappingRule> rules) {
        this.rules = rules;
    }
}
