// Host stand-in: message bus: an API message goes to every Service, and the event published for it comes back.
package org.fenlario.core.cloudbus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.componentloader.PluginRegistry;
import org.fenlario.header.Service;
import org.fenlario.header.message.APIEvent;
import org.fenlario.header.message.APIMessage;

public class CloudBus {
    @Autowired
    private PluginRegistry pluginRegistry;

    private final Map<String, APIEvent> events = new ConcurrentHashMap<>();

    public APIEvent call(APIMessage msg) {
        pluginRegistry.getExtensionList(Service.class).forEach(service -> service.handleMessage(msg));
        APIEvent event = events.remove(msg.getId());
        if (event == null) {
            event = new APIEvent(msg.getId());
            event.setError(Platform.operr("no service handles %s", msg.getClass().getName()));
        }
        return event;
    }

    public void publish(APIEvent event) {
        events.put(event.getApiId(), event);
    }
}
