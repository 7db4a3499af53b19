package app.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Loggers {
    /**
     * Static helper that passes the name straight to LoggerFactory.getLogger and returns the result.
     */
    public static final Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }
}
