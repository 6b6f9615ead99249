// Host stand-in (IAM2 module): virtual ID entity.
package org.fenlario.iam2.entity;

import javax.persistence.Entity;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class IAM2VirtualIDVO extends ResourceVO {
    private String name;
    private String type;
    private String description;
    private String accountUuid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }
}
