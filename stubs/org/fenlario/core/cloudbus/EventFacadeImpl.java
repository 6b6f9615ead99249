// Host stand-in: event facade; the plug-in only has it injected.
package org.fenlario.core.cloudbus;

public class EventFacadeImpl {
}
