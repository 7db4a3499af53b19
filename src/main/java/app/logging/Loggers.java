package app.logging;

import db.a_2;
import db.b_2;

public abstract class Loggers {
    /**
     * Static helper that passes the name straight to b_2.j and returns the result.
     */
    public static final a_2 getLogger2(String name) {
        final a_2 logger = b_2.j(name);
        return logger;
    }
}
