package keys;

/** Told whether the other side handled a key event. */
public interface KeyResponseHandler {
  void onResponse(boolean handled);
}
