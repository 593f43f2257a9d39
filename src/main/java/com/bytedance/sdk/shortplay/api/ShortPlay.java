/*
 * Holds one short play's fields and episode list, built either from a server JSON object by
 * createFromJSON or from a Parcel written by writeToParcel. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must change together. isCollected and
 * totalCollectCount are not read by createFromJSON; they start at false and 0 until set elsewhere.
 */
package com.bytedance.sdk.shortplay.api;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One short play of the catalog, as the server describes it. */
public class ShortPlay implements Parcelable {
    /**
     * id is the only final field and comes from the required "shortplay_id", so createFromJSON
     * throws JSONException when that key is missing or not a number.
     */
    public final long id;
    public String title;
    public int total;
    public int progressState;
    public String desc;
    public String coverImage;
    public String language;
    /**
     * Starts as an empty list rather than null, so createFromJSON can add to it and the Parcel
     * constructor can fill it in place with readTypedList.
     */
    public ArrayList<EpisodeData> episodes = new ArrayList<>();
    public boolean isCollected;
    public int totalCollectCount;

    public ShortPlay(long id, String title, int total, int progressState, String desc,
            String coverImage, String language) {
        this.id = id;
        this.title = title;
        this.total = total;
        this.progressState = progressState;
        this.desc = desc;
        this.coverImage = coverImage;
        this.language = language;
    }

    /** Parses a play object; its "episodes" array is optional. */
    public static ShortPlay createFromJSON(String country, JSONObject json) throws JSONException {
        // The other fields use opt getters: a missing title, desc, cover or language becomes ""
        // and a missing total or progress_state becomes 0.
        ShortPlay play = new ShortPlay(json.getLong("shortplay_id"), json.optString("title"),
                json.optInt("total"), json.optInt("progress_state"), json.optString("desc"),
                json.optString("cover_image"), json.optString("language"));
        JSONArray episodes = json.optJSONArray("episodes");
        if (episodes != null) {
            for (int i = 0; i < episodes.length(); i++) {
                // Every episode gets the country passed in; getJSONObject throws when an array
                // entry is not an object, which fails the whole parse.
                play.episodes.add(new EpisodeData(episodes.getJSONObject(i), country));
            }
        }
        return play;
    }

    /** A category of plays. */
    public static class ShortPlayCategory {
        public final long id;
        public final String name;
        public final int count;

        public ShortPlayCategory(JSONObject json) throws JSONException {
            // id and name are required and throw when absent; only count falls back, to 0.
            id = json.getLong("id");
            name = json.getString("name");
            count = json.optInt("count");
        }
    }

    protected ShortPlay(Parcel in) {
        id = in.readLong();
        title = in.readString();
        total = in.readInt();
        progressState = in.readInt();
        desc = in.readString();
        coverImage = in.readString();
        language = in.readString();
        // episodes is already an empty list here because field initializers run before the
        // constructor body.
        in.readTypedList(episodes, EpisodeData.CREATOR);
        // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
        isCollected = in.readInt() == 1;
        totalCollectCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(total);
        dest.writeInt(progressState);
        dest.writeString(desc);
        dest.writeString(coverImage);
        dest.writeString(language);
        dest.writeTypedList(episodes);
        dest.writeInt(isCollected ? 1 : 0);
        dest.writeInt(totalCollectCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShortPlay> CREATOR = new Creator<ShortPlay>() {
        @Override
        public ShortPlay createFromParcel(Parcel in) {
            return new ShortPlay(in);
        }

        @Override
        public ShortPlay[] newArray(int size) {
            return new ShortPlay[size];
        }
    };
}
