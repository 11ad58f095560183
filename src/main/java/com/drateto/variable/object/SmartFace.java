/*
 * Carries one smart picking condition between screens as a Parcelable: the three strings and
 * checkFlag are written and read back in a fixed order, with checkFlag 1 for a chosen condition
 * and 0 for a matched one.
 */
package com.drateto.variable.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A condition chosen (checkFlag 1) or matched (checkFlag 0) in the smart stock picking group.
 */
public class SmartFace implements Parcelable {
    public String id = "";
    public String name = "";
    public String stockType = "";
    public int checkFlag;

    public SmartFace() {
    }

    /**
     * Reads in writeToParcel's order (id, name, stockType, checkFlag), so the two must change
     * together.
     */
    protected SmartFace(Parcel in) {
        id = in.readString();
        name = in.readString();
        stockType = in.readString();
        checkFlag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(stockType);
        dest.writeInt(checkFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SmartFace> CREATOR = new Creator<SmartFace>() {
        @Override
        public SmartFace createFromParcel(Parcel in) {
            return new SmartFace(in);
        }

        @Override
        public SmartFace[] newArray(int size) {
            return new SmartFace[size];
        }
    };
}
