// Host stand-in (IAM2 module): attribute type.
package org.fenlario.iam2.entity;

public enum AttributeType {
    Customized
}
