package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item of a news list (JSON of the news service): ids, title, time, the page's url and
 * media type, with the list's counts (stats). Kept with the screen's state.
 */
public class GetNewsData implements Parcelable {
    public static class Stats {
        public String count = "0";
    }

    public String id;
    public String newsId;
    public String title;
    public String time;
    public String url;
    /** 0: a web article, 1: a video (the url is the video's id). */
    public int mediaType;
    /** The news' source; sources 2 and 3 take the reader's light or dark theme. */
    public int sourceType;
    public Stats stats = new Stats();

    public GetNewsData() {
    }

    protected GetNewsData(Parcel in) {
        id = in.readString();
        stats.count = in.readString();
        newsId = in.readString();
        title = in.readString();
        time = in.readString();
        url = in.readString();
        mediaType = in.readInt();
        sourceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(stats == null ? "0" : stats.count);
        dest.writeString(newsId);
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(url);
        dest.writeInt(mediaType);
        dest.writeInt(sourceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetNewsData> CREATOR = new Creator<GetNewsData>() {
        @Override
        public GetNewsData createFromParcel(Parcel in) {
            return new GetNewsData(in);
        }

        @Override
        public GetNewsData[] newArray(int size) {
            return new GetNewsData[size];
        }
    };
}
