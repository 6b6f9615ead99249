// Host stand-in (IAM2 module): attribute of a virtual ID.
package org.fenlario.iam2.entity;

import javax.persistence.Entity;

@Entity
public class IAM2VirtualIDAttributeVO extends IAM2AttributeAO {
    private String virtualIDUuid;

    public String getVirtualIDUuid() {
        return virtualIDUuid;
    }

    public void setVirtualIDUuid(String virtualIDUuid) {
        this.virtualIDUuid = virtualIDUuid;
    }
}
