/*
 * Contract shared by the login types: turning a mapped user name into an IAM2 session, loading a
 * client's mapping rules keyed by attribute, and ending a login by redirecting the browser with
 * the new session.
 */
package org.fenlario.sso.service;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.fenlario.header.identity.SessionInventory;
import org.fenlario.sso.header.UserInfomappingRule;
import org.fenlario.sso.oauth2.AuthCache;

public interface SSOManager {
    /**
     * Opens a session for the IAM2 virtual ID of that name.
     */
    SessionInventory getIAM2Session(String userName);

    /**
     * The client's user-info mapping rules, grouped by the attribute they read.
     */
    Map<String, List<UserInfomappingRule>> generateUserInfoMappingConfig(String clientUuid);

    /**
     * Sends the browser on, with the session, after a login.
     */
    void redirect(HttpServletRequest request, HttpServletResponse response, SessionInventory session,
                  String clientUuid, AuthCache cache) throws IOException;
}
