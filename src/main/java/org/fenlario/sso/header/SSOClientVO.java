/*
 * Base JPA entity for SSO clients; with the JOINED strategy each subclass, such as OAuth2ClientVO,
 * keeps its extra columns in its own table keyed to this row, and a query for the base type also
 * returns subclass rows.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;
import org.fenlario.header.vo.ResourceVO;

/**
 * An SSO client: the identity provider a user logs in through, the login type that maps the user,
 * and where the browser goes after login. Client kinds with more settings extend it in a table of
 * their own.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class SSOClientVO extends ResourceVO {
    private String name;
    private String description;
    private String clientType;
    /**
     * Kept as a plain string, while the managers key their handlers by the string form of each
     * handler's login type.
     */
    private String loginType;
    private String loginMNUrl;
    private String redirectUrl;
    /**
     * Hibernate fills this on insert and resets lastOpDate below on every update, so neither is
     * set by hand.
     */
    @CreationTimestamp
    private Timestamp createDate;
    @UpdateTimestamp
    private Timestamp lastOpDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * Used by SSOManagerImpl.redirect only when the login's cached state holds no redirect URL.
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
