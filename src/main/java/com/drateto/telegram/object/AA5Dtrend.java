/*
 * Holds a trend response whose JSON keys Gson maps onto the fields, and can travel between Android
 * components as a Parcelable or go through Java serialization. The Parcel constructor must read
 * the fields in exactly the order writeToParcel writes them: the strings first and the tick array
 * last.
 */
package com.drateto.telegram.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AA5Dtrend implements Parcelable, Serializable {
    @SerializedName("rc")
    public String rc;
    @SerializedName("cnts")
    public String cnts;
    /**
     * The JSON key stk lands in code and c lands in close, so here the field names differ from the
     * wire names.
     */
    @SerializedName("stk")
    public String code;
    @SerializedName("c")
    public String close;
    @SerializedName("tt")
    public String tt;
    @SerializedName("tt5")
    public String tt5;
    @SerializedName("td5")
    public String td5;
    @SerializedName("tick")
    public AA5DtrendItem[] tick;

    protected AA5Dtrend(Parcel in) {
        rc = in.readString();
        cnts = in.readString();
        code = in.readString();
        close = in.readString();
        tt = in.readString();
        tt5 = in.readString();
        td5 = in.readString();
        // Uses AA5DtrendItem.CREATOR to rebuild each element; a null array written by
        // writeTypedArray reads back as null.
        tick = in.createTypedArray(AA5DtrendItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rc);
        dest.writeString(cnts);
        dest.writeString(code);
        dest.writeString(close);
        dest.writeString(tt);
        dest.writeString(tt5);
        dest.writeString(td5);
        dest.writeTypedArray(tick, flags);
    }

    public static final Creator<AA5Dtrend> CREATOR = new Creator<AA5Dtrend>() {
        @Override
        public AA5Dtrend createFromParcel(Parcel in) {
            return new AA5Dtrend(in);
        }

        @Override
        public AA5Dtrend[] newArray(int size) {
            return new AA5Dtrend[size];
        }
    };
}
