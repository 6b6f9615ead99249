/*
 * One mapping rule, read from the client's JSON configuration; SSOManagerImpl groups the rules by
 * attribute so a login handler finds every rule for an incoming attribute.
 */
package org.fenlario.sso.header;

/**
 * Maps the user attribute the identity provider sends onto a virtual ID: a SYSTEM rule sets the
 * creation-message field called name, a CUSTOM rule adds an attribute called name.
 */
public class UserInfomappingRule {
    private String name;
    private String attribute;
    private RuleAttributeType type;

    public String getName() {
        return name;
    }

    public String getAttribute() {
        return attribute;
    }

    public RuleAttributeType getType() {
        return type;
    }
}
