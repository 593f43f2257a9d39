package http;

/** One HTTP call, for which a listener is made. */
public interface HttpCall {
}
