/*
 * Holds one point of a five-day trend as eight strings that Gson fills from the short JSON keys,
 * and moves it between Android components as a Parcel or through Java serialization. The Parcel
 * constructor and writeToParcel must handle the fields in the same order, or values land in the
 * wrong fields.
 */
package com.drateto.telegram.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One tick of AA5Dtrend (five-day trend), filled by Gson and parcelled with it.
 */
public class AA5DtrendItem implements Parcelable, Serializable {
    @SerializedName("t")
    public String time;
    @SerializedName("tf")
    public String timeFormat;
    @SerializedName("df")
    public String dayFormat;
    @SerializedName("c")
    public String close;
    @SerializedName("h")
    public String high;
    @SerializedName("l")
    public String low;
    @SerializedName("v")
    public String volume;
    @SerializedName("r")
    public String range;

    public AA5DtrendItem() {
    }

    /**
     * Reads the strings back in the order writeToParcel wrote them; a field written as null comes
     * back null.
     */
    protected AA5DtrendItem(Parcel in) {
        time = in.readString();
        timeFormat = in.readString();
        dayFormat = in.readString();
        close = in.readString();
        high = in.readString();
        low = in.readString();
        volume = in.readString();
        range = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeString(timeFormat);
        dest.writeString(dayFormat);
        dest.writeString(close);
        dest.writeString(high);
        dest.writeString(low);
        dest.writeString(volume);
        dest.writeString(range);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild items, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<AA5DtrendItem> CREATOR = new Creator<AA5DtrendItem>() {
        @Override
        public AA5DtrendItem createFromParcel(Parcel in) {
            return new AA5DtrendItem(in);
        }

        @Override
        public AA5DtrendItem[] newArray(int size) {
            return new AA5DtrendItem[size];
        }
    };
}
