/*
 * JPA entity for one login session's provider tokens: OAuth2ManagerImpl creates a row after login,
 * overwrites whichever tokens a refresh returns, reads the access and refresh token to refresh
 * again, and deletes the session's rows on cleanup.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * The identity provider's tokens, kept for the login session they were given to.
 */
@Entity
public class SSOTokenVO {
    @Id
    @Column(length = 32)
    private String uuid;
    /**
     * Names the OAuth2ClientVO that issued the tokens, so a refresh goes back to the same provider
     * and driver.
     */
    private String clientUuid;
    /**
     * The key by which the manager finds, updates and deletes the tokens of a login session.
     */
    private String sessionUuid;
    private String userUuid;
    @Column(length = 2048)
    private String accessToken;
    @Column(length = 2048)
    private String idToken;
    @Column(length = 2048)
    private String refreshToken;
    @CreationTimestamp
    private Timestamp createDate;
    @UpdateTimestamp
    private Timestamp lastOpDate;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public void setSessionUuid(String sessionUuid) {
        this.sessionUuid = sessionUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
