package media;

/** A video frame handed to the player's thread. */
public class FrameHolder {}
