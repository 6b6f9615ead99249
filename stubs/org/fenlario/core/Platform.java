// Host stand-in: platform helpers: uuids and error codes.
package org.fenlario.core;

import java.util.UUID;

import org.fenlario.header.errorcode.ErrorCode;

public class Platform {
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static ErrorCode operr(String fmt, Object... args) {
        return new ErrorCode("OPERATION_ERROR", "an operation failed", String.format(fmt, args));
    }

    public static ErrorCode argerr(String fmt, Object... args) {
        return new ErrorCode("INVALID_ARGUMENT_ERROR", "an argument is invalid", String.format(fmt, args));
    }

    public static ErrorCode err(Enum<?> code, String fmt, Object... args) {
        return new ErrorCode(code.toString(), code.name(), String.format(fmt, args));
    }
}
