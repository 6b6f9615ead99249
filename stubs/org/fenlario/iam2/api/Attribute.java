// Host stand-in (IAM2 module): attribute given to a virtual ID at creation.
package org.fenlario.iam2.api;

public class Attribute {
    private String name;
    private String value;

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
}
