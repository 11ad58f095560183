/*
 * Holds one portfolio entry, a value under key c and a name, which Gson fills from JSON and
 * Android passes between components as a Parcel.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry in GetPortfolio.list: a stock code and its name, parcelled through CREATOR.
 */
public class PortfolioItem implements Parcelable {
    @SerializedName("c")
    public String c;
    @SerializedName("name")
    public String name;

    public PortfolioItem() {
    }

    /**
     * Reads c, then name, matching the order writeToParcel writes them; a change to one side must
     * be made to the other.
     */
    protected PortfolioItem(Parcel in) {
        c = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(c);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild entries, and arrays of them, from a Parcel.
     */
    public static final Creator<PortfolioItem> CREATOR = new Creator<PortfolioItem>() {
        @Override
        public PortfolioItem createFromParcel(Parcel in) {
            return new PortfolioItem(in);
        }

        @Override
        public PortfolioItem[] newArray(int size) {
            return new PortfolioItem[size];
        }
    };
}
