// Host stand-in (IAM2 module): message that creates a virtual ID.
package org.fenlario.iam2.message;

import java.util.List;

import org.fenlario.iam2.api.Attribute;

public class CreateIAM2VirtualIDMsg {
    private String resourceUuid;
    private String name;
    private String type;
    private String description;
    private String password;
    private String accountUuid;
    private boolean noNeedChangePassword;
    private List<Attribute> attributes;

    public String getResourceUuid() {
        return resourceUuid;
    }

    public void setResourceUuid(String resourceUuid) {
        this.resourceUuid = resourceUuid;
    }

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

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public void setNoNeedChangePassword(boolean noNeedChangePassword) {
        this.noNeedChangePassword = noNeedChangePassword;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }
}
