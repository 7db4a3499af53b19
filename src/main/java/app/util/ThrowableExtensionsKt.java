/*
 * Attaches a cause to a throwable through Throwable.initCause, which throws if a cause was already
 * set.
 */
package app.util;

import org.jetbrains.annotations.NotNull;

public abstract class ThrowableExtensionsKt {
    public static final void addCause(@NotNull Throwable throwable, @NotNull Throwable cause) {
        throwable.initCause(cause);
    }
}
