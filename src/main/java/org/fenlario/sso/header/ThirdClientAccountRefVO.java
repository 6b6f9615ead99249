/*
 * JPA entity linking an SSO client to a local resource made for one of its users; the CAS login
 * test checks that such a row joins the client to the new virtual ID.
 */
package org.fenlario.sso.header;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * Links an SSO client to the local resource made for one of its users.
 */
@Entity
public class ThirdClientAccountRefVO {
    @Id
    @Column(length = 32)
    private String uuid;
    private String clientUuid;
    private String resourceUuid;
    /**
     * Kept beside the uuid so that one table can link clients to resources of different kinds.
     */
    private String resourceType;
    @CreationTimestamp
    private Timestamp createDate;
    @UpdateTimestamp
    private Timestamp lastOpDate;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setClientUuid(String clientUuid) {
        this.clientUuid = clientUuid;
    }

    public void setResourceUuid(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
