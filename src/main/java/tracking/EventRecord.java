package tracking;

/** Something a session queues for upload. */
public interface EventRecord {}
