package util;

import android.util.Log;
import app.cache.ops.ChannelError;
import java.util.ArrayList;
import java.util.List;

/** Turns a failure into the three-element error reply of a channel: code, message, details. */
public final class Errors {
  private Errors() {}

  public static List<Object> wrapError(Throwable t) {
    // Always three elements, in this order: code, message, details.
    List<Object> reply = new ArrayList<>(3);
    if (t instanceof ChannelError) {
      ChannelError error = (ChannelError) t;
      // A channel error keeps its own code, message and details.
      reply.add(error.code);
      reply.add(error.getMessage());
      reply.add(error.details);
    } else {
      // Any other failure gives its simple class name as code, toString as message, and cause plus
      // full stack trace as details.
      reply.add(t.getClass().getSimpleName());
      reply.add(t.toString());
      reply.add("Cause: " + t.getCause() + ", Stacktrace: " + Log.getStackTraceString(t));
    }
    return reply;
  }
}
