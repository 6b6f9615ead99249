// Host stand-in: logger, a thin wrapper over java.util.logging.
package org.fenlario.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CLogger {
    private final Logger logger;

    public CLogger(String name) {
        logger = Logger.getLogger(name);
    }

    public void warn(String msg, Throwable t) {
        logger.log(Level.WARNING, msg, t);
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void debug(String msg) {
        logger.fine(msg);
    }

    public void trace(String msg) {
        logger.finest(msg);
    }

    public boolean isTraceEnabled() {
        return logger.isLoggable(Level.FINEST);
    }
}
