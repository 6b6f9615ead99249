// Host stand-in (IAM2 module): virtual ID group entity.
package org.fenlario.iam2.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.fenlario.header.vo.ResourceVO;

@Entity
public class IAM2VirtualIDGroupVO extends ResourceVO {
    private String name;
    @Enumerated(EnumType.STRING)
    private State state;
    private String accountUuid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }
}
