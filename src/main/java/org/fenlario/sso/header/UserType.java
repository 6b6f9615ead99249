/*
 * Kinds of user source an account can come from.
 */
package org.fenlario.sso.header;

public enum UserType {

    local,
    adldap,
    cas,
    external
}
