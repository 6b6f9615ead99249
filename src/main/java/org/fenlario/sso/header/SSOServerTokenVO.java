/*
 * JPA entity for tokens this server issued to a user; the refresh API finds a row by its refresh
 * token, writes a new access token and the time, and returns it through SSOServerTokenInventory.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.CreationTimestamp;

/**
 * Tokens this server issued to a user; the refresh token gets a new access token.
 */
@Entity
public class SSOServerTokenVO {
    @Id
    @Column(length = 32)
    private String uuid;
    /**
     * The token columns are 2048 long because a signed token with claims outgrows the JPA default
     * string length of 255.
     */
    @Column(length = 2048)
    private String accessToken;
    @Column(length = 2048)
    private String idToken;
    @Column(length = 2048)
    private String refreshToken;
    private String userUuid;
    private String sessionUuid;
    @CreationTimestamp
    private Timestamp createDate;
    /**
     * Unlike SSOTokenVO this field has no update annotation, so the refresh handler sets the time
     * itself before saving.
     */
    private Timestamp lastOpDate;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getLastOpDate() {
        return lastOpDate;
    }

    public void setLastOpDate(Timestamp lastOpDate) {
        this.lastOpDate = lastOpDate;
    }
}
