// Host stand-in: service: a bean that the bus hands each API message to.
package org.fenlario.header;

import org.fenlario.header.message.APIMessage;

public interface Service {
    void handleMessage(APIMessage msg);
}
