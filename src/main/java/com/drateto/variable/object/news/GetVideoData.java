package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of a video list: id, the key the list is paged by (sortKey), its title, time and url,
 * and its counts (stats). Handed to the video page in a Bundle.
 */
public class GetVideoData implements Parcelable {
    public String id;
    public String sortKey;
    public String title;
    public String time;
    public String url;
    /** The video's id at the player. */
    public String videoId;
    public GetNewsData.Stats stats = new GetNewsData.Stats();

    public GetVideoData() {
    }

    protected GetVideoData(Parcel in) {
        id = in.readString();
        sortKey = in.readString();
        title = in.readString();
        time = in.readString();
        url = in.readString();
        stats.count = in.readString();
        videoId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sortKey);
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(url);
        dest.writeString(stats == null ? "0" : stats.count);
        dest.writeString(videoId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetVideoData> CREATOR = new Creator<GetVideoData>() {
        @Override
        public GetVideoData createFromParcel(Parcel in) {
            return new GetVideoData(in);
        }

        @Override
        public GetVideoData[] newArray(int size) {
            return new GetVideoData[size];
        }
    };
}
