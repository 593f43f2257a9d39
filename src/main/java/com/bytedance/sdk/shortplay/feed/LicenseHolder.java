package com.bytedance.sdk.shortplay.feed;

import com.bytedance.sdk.shortplay.feed.play.PlayInfo;
import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the play addresses that the server grants for videos. */
public final class LicenseHolder {
    private LicenseHolder() {}

    /** The entry of play_info_list for the vid, or null when it has none with an address. */
    public static PlayInfo parsePlayInfo(String vid, JSONArray playInfoList) {
        // playInfoList must not be null.
        for (int i = 0; i < playInfoList.length(); i++) {
            JSONObject info = playInfoList.optJSONObject(i);
            // The first entry with a matching vid and a non-empty url wins. Non-object entries are
            // skipped.
            if (info != null && info.optString("vid").equals(vid) && !info.optString("url").isEmpty()) {
                return new PlayInfo(vid, info.optString("url"), info.optString("definition"));
            }
        }
        return null;
    }
}
