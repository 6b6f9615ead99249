// Host stand-in: core settings, only the REST timeouts (ms).
package org.fenlario.core;

@GlobalPropertyDefinition
public class CoreGlobalProperty {
    @GlobalProperty(name = "RESTFacade.readTimeout", defaultValue = "30000")
    public static int REST_FACADE_READ_TIMEOUT;

    @GlobalProperty(name = "RESTFacade.connectTimeout", defaultValue = "15000")
    public static int REST_FACADE_CONNECT_TIMEOUT;
}
