/*
 * Builds a failure mapper for one request: an error whose unwrapped root is a
 * SocketTimeoutException becomes a timeout error for that request.
 */
package app.channels;

import errors.ThrowableUtils;

import io.ktor.utils.io.c_2;
import io.ktor.utils.io.e_2;

import java.net.SocketTimeoutException;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import request.RequestData;

import timeout.TimeoutErrors;

public abstract class RequestErrorHandler {
   // Creates a channel whose failures caused by a socket timeout are reported as timeouts of the request
   public static final c_2 attachTimeoutMapping(final RequestData request) {
      Intrinsics.checkNotNullParameter(request, "request");
      final class TimeoutMapper extends Lambda implements Function1 {
         TimeoutMapper() {
            super(1);
         }

         public final Throwable map(Throwable error) {
            // A null error skips unwrapping and is returned unchanged.
            Throwable root = error;
            if (error != null) {
               root = ThrowableUtils.unwrap(error);
            }

            Object mapped;
            if (root instanceof SocketTimeoutException) {
               // The timeout gets the original error, not the unwrapped root, so the whole chain
               // is kept.
               mapped = TimeoutErrors.socketTimeout(request, error);
            } else {
               // Errors that are not timeouts pass through as they are.
               mapped = error;
            }

            return (Throwable)mapped;
         }

         @Override
         public Object invoke(Object o) {
            return map((Throwable)o);
         }
      }
      TimeoutMapper mapper = new TimeoutMapper();
      return e_2.d(false, mapper, 1, (Object)null);
   }
}
