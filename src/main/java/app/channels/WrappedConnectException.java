package app.channels;

import java.net.ConnectException;

import kotlin.jvm.internal.Intrinsics;

public final class WrappedConnectException extends ConnectException {
   private final Throwable cause;

   public WrappedConnectException(String message, Throwable cause) {
      super(message);
      Intrinsics.checkNotNullParameter(message, "message");
      // The message must not be null; the cause may be null.
      // The cause is kept in a field of its own and returned by getCause, because ConnectException
      // has no constructor that takes one.
      this.cause = cause;
   }

   @Override
   public Throwable getCause() {
      return this.cause;
   }
}
