/*
 * Persists one OAuth2 or OIDC client as a JPA entity joined to its SSOClientVO row; it only holds
 * settings, which the manager reads when it builds grant forms and chooses the provider driver for
 * a refresh.
 */
package org.fenlario.sso.header;

import javax.persistence.Entity;

/**
 * An OAuth2 or OIDC client: its credentials and endpoints at the identity provider, and the plug-in
 * driver that builds the requests to it.
 */
@Entity
public class OAuth2ClientVO extends SSOClientVO {
    /**
     * Sent as client_id, with the secret as client_secret, in the password grant form the manager
     * builds from the stored client.
     */
    private String clientId;
    private String clientSecret;
    private String authorizationUrl;
    private String tokenUrl;
    private String userinfoUrl;
    /**
     * Kept as written; the manager splits it on commas and spaces into a space-separated list, and
     * an empty one becomes openid.
     */
    private String scope;
    /**
     * Selects the provider driver that refreshes the tokens of this client's sessions.
     */
    private String pluginUuid;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public void setAuthorizationUrl(String authorizationUrl) {
        this.authorizationUrl = authorizationUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public String getUserinfoUrl() {
        return userinfoUrl;
    }

    public void setUserinfoUrl(String userinfoUrl) {
        this.userinfoUrl = userinfoUrl;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getPluginUuid() {
        return pluginUuid;
    }

    public void setPluginUuid(String pluginUuid) {
        this.pluginUuid = pluginUuid;
    }
}
