/*
 * Builds an episode either from a JSON object plus a country given by the caller, or from a
 * Parcel, and writes it back to a Parcel. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them, or every value after the first mismatch is misread.
 */
package com.bytedance.sdk.shortplay.api;

import android.os.Parcel;
import android.os.Parcelable;
import org.json.JSONException;
import org.json.JSONObject;

/** One episode of a play; a placeholder (index only) until its data is loaded. */
public class EpisodeData implements Parcelable {
    public final int index;
    public long id;
    public String vid;
    public String country;
    public String coverImage;
    public int duration;
    public boolean isLiked;
    public int totalLikeCount;

    public EpisodeData(int index) {
        this.index = index;
    }

    /**
     * index, episode_id and vid are required and throw JSONException when absent; cover_image and
     * duration fall back to an empty string and 0.
     */
    public EpisodeData(JSONObject json, String country) throws JSONException {
        index = json.getInt("index");
        id = json.getLong("episode_id");
        vid = json.getString("vid");
        this.country = country;
        coverImage = json.optString("cover_image");
        duration = json.optInt("duration");
        JSONObject total = json.optJSONObject("total_like_info");
        totalLikeCount = total != null ? total.optInt("count") : 0;
        JSONObject user = json.optJSONObject("user_like_info");
        // Liked only when the user's like count is exactly 1; a missing object or any other count
        // means not liked.
        isLiked = user != null && user.optInt("count") == 1;
    }

    protected EpisodeData(Parcel in) {
        index = in.readInt();
        id = in.readLong();
        vid = in.readString();
        country = in.readString();
        coverImage = in.readString();
        duration = in.readInt();
        // The boolean travels as an int, 1 for true, matching writeToParcel.
        isLiked = in.readInt() == 1;
        totalLikeCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(id);
        dest.writeString(vid);
        dest.writeString(country);
        dest.writeString(coverImage);
        dest.writeInt(duration);
        dest.writeInt(isLiked ? 1 : 0);
        dest.writeInt(totalLikeCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Parcel machinery to rebuild single episodes and arrays of them.
     */
    public static final Creator<EpisodeData> CREATOR = new Creator<EpisodeData>() {
        @Override
        public EpisodeData createFromParcel(Parcel in) {
            return new EpisodeData(in);
        }

        @Override
        public EpisodeData[] newArray(int size) {
            return new EpisodeData[size];
        }
    };
}
