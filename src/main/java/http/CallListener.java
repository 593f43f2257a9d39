package http;

/** Listens to the events of one HTTP call. */
public class CallListener {
}
