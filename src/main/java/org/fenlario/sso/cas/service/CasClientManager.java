/*
 * Looks up the CAS login handler registered for a login type name.
 */
package org.fenlario.sso.cas.service;

public interface CasClientManager {

    CasLogin getCasLogin(String type);
}
