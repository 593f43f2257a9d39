package com.bytedance.sdk.shortplay.feed.play;

/** Where and how one episode's video is played. */
public class PlayInfo {
    /**
     * All three are set once in the constructor and never change.
     */
    public final String vid;
    public final String url;
    public final String definition;

    public PlayInfo(String vid, String url, String definition) {
        this.vid = vid;
        this.url = url;
        this.definition = definition;
    }
}
