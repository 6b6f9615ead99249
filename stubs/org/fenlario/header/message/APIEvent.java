// Host stand-in: API event: the api id it answers, success and error.
package org.fenlario.header.message;

import org.fenlario.core.Platform;
import org.fenlario.header.errorcode.ErrorCode;

public class APIEvent {
    private final String apiId;
    private boolean success = true;
    private ErrorCode error;

    public APIEvent(String apiId) {
        this.apiId = apiId;
    }

    public String getApiId() {
        return apiId;
    }

    public boolean isSuccess() {
        return success;
    }

    public ErrorCode getError() {
        return error;
    }

    public void setError(ErrorCode error) {
        this.error = error;
        this.success = false;
    }

    public static String uuid() {
        return Platform.getUuid();
    }
}
