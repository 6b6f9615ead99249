// Host stand-in (IAM2 module): virtual ID inventory.
package org.fenlario.iam2.entity;

public class IAM2VirtualIDInventory {
    private final String uuid;
    private final String name;

    public IAM2VirtualIDInventory(IAM2VirtualIDVO vo) {
        this.uuid = vo.getUuid();
        this.name = vo.getName();
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
