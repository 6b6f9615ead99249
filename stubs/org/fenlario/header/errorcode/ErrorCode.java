// Host stand-in: error code: a code, a description and the details.
package org.fenlario.header.errorcode;

public class ErrorCode {
    private final String code;
    private final String description;
    private final String details;

    public ErrorCode(String code, String description, String details) {
        this.code = code;
        this.description = description;
        this.details = details;
    }

    public String getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return String.format("ErrorCode[%s, %s]: %s", code, description, details);
    }
}
