// Host stand-in (IAM2 module): source type of IAM2 resources: a name.
package org.fenlario.iam2.entity;

public class IAM2ResourceSourceType {
    private final String typeName;

    public IAM2ResourceSourceType(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
