package channel;

import java.util.Map;
import org.json.JSONObject;
import replies.ResponseCallback;

/** A method call that came over a channel (method and arguments), or the reply slot of a message. */
public class ChannelCall {
  public final String method;
  public final Object arguments;
  private final ResponseCallback reply;

  public ChannelCall(String method, Object arguments) {
    this(method, arguments, null);
  }

  public ChannelCall(String method, Object arguments, ResponseCallback reply) {
    this.method = method;
    this.arguments = arguments;
    this.reply = reply;
  }

  /** The named argument of a map or JSON object argument; null when there are no arguments. */
  public Object argument(String key) {
    if (arguments == null) return null;
    if (arguments instanceof Map) return ((Map<?, ?>) arguments).get(key);
    // opt gives null for absent keys, like Map.get.
    if (arguments instanceof JSONObject) return ((JSONObject) arguments).opt(key);
    // Any other argument type is the caller's error, not a missing key.
    throw new ClassCastException("arguments are not a map: " + arguments.getClass());
  }

  /** Sends the reply to the message this call stands for. */
  public void respond(Object value) {
    // Only for calls built with a reply; the two-argument constructor leaves it null.
    reply.send(value);
  }
}
