/*
 * Holds one authority entry, an id and a name that Gson fills from the same-named JSON keys, and
 * passes it between Android components as a Parcel.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry in GetLogin.authority: a function the member may use, parcelled through CREATOR.
 */
public class Authority implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;

    public Authority() {
    }

    /**
     * Reads id, then name, the order writeToParcel writes them; changing the order on one side
     * alone would swap the two values.
     */
    protected Authority(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild entries from a Parcel.
     */
    public static final Creator<Authority> CREATOR = new Creator<Authority>() {
        @Override
        public Authority createFromParcel(Parcel in) {
            return new Authority(in);
        }

        @Override
        public Authority[] newArray(int size) {
            return new Authority[size];
        }
    };
}
