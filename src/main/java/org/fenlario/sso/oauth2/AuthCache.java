/*
 * State an authorize request must keep until the callback: the OAuth2ManagerImpl cache holds it
 * under its state for ten minutes, and SSOManagerImpl.redirect reads its redirect URL, project and
 * zone when sending the browser on.
 */
package org.fenlario.sso.oauth2;

/**
 * What an authorize request remembers under its state until the identity provider sends the
 * browser back.
 */
public class AuthCache {
    private String state;
    private String scope;
    private String clientUuid;
    /**
     * Where the browser goes after login; when empty, redirect falls back to the client's own
     * redirect URL.
     */
    private String redirectUrl;
    /**
     * Added to the final redirect as projectUuid, like zoneUuid below, only when not empty.
     */
    private String projectUuid;
    private String zoneUuid;
    private String thirdPartyRedirectUrl;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getProjectUuid() {
        return projectUuid;
    }

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
    }

    public String getZoneUuid() {
        return zoneUuid;
    }

    public void setZoneUuid(String zoneUuid) {
        this.zoneUuid = zoneUuid;
    }

    public String getThirdPartyRedirectUrl() {
        return thirdPartyRedirectUrl;
    }

    public void setThirdPartyRedirectUrl(String thirdPartyRedirectUrl) {
        this.thirdPartyRedirectUrl = thirdPartyRedirectUrl;
    }
}
