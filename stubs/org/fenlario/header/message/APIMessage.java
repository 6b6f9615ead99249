// Host stand-in: API message, only its id.
package org.fenlario.header.message;

import org.fenlario.core.Platform;

public abstract class APIMessage {
    private final String id = Platform.getUuid();

    public String getId() {
        return id;
    }

    public static String uuid() {
        return Platform.getUuid();
    }
}
