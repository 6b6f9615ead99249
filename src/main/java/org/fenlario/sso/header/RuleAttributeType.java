/*
 * Decides whether a mapping rule fills a message field or an attribute.
 */
package org.fenlario.sso.header;

public enum RuleAttributeType {

    SYSTEM, CUSTOM
}
