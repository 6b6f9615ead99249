// Host stand-in (IAM2 module): attribute columns shared by IAM2 attribute entities.
package org.fenlario.iam2.entity;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import org.fenlario.header.vo.ResourceVO;

@MappedSuperclass
public class IAM2AttributeAO extends ResourceVO {
    private String name;
    private String value;
    @Enumerated(EnumType.STRING)
    private AttributeType type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(AttributeType type) {
        this.type = type;
    }
}
