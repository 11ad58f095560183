package com.drateto.variable.object.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news channel of the news home (JSON from the news server): id, name (URL encoded), icon and
 * the icon's version. Handed to the channel's page in a Bundle.
 */
public class Channels implements Parcelable {
    public String id;
    public String name;
    public String version;
    public String iconUrl;

    public Channels() {
    }

    protected Channels(Parcel in) {
        id = in.readString();
        name = in.readString();
        version = in.readString();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Channels> CREATOR = new Creator<Channels>() {
        @Override
        public Channels createFromParcel(Parcel in) {
            return new Channels(in);
        }

        @Override
        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };
}
