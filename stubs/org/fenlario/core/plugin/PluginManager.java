// Host stand-in: manager of outside plug-ins: plug-ins registered under a uuid.
package org.fenlario.core.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
    private final Map<String, Object> plugins = new ConcurrentHashMap<>();

    public void register(String uuid, Object plugin) {
        plugins.put(uuid, plugin);
    }

    public Object getPlugin(String uuid) {
        return plugins.get(uuid);
    }
}
