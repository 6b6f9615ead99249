// Host stand-in: extension point asked before a plug-in driver is deleted: an error vetoes the deletion.
package org.fenlario.header.core.external.plugin;

import org.fenlario.header.errorcode.ErrorCode;

public interface PluginDriversExtensionPoint {
    ErrorCode validateDeletePluginDrivers(String pluginUuid);
}
