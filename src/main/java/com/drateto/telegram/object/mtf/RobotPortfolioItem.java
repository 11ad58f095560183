/*
 * A single robot portfolio entry with a name and a c value. writeToParcel writes name before c,
 * the reverse of the declaration order, and the Parcel constructor reads them in that same written
 * order.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RobotPortfolioItem implements Parcelable {

        @SerializedName("c")
        public String c;

        /**
         * 名稱
         */
        @SerializedName("name")
        public String name;

        public RobotPortfolioItem(Parcel in) {
            name = in.readString();
            c = in.readString();
        }

    public static final Creator<RobotPortfolioItem> CREATOR = new Creator<RobotPortfolioItem>() {
        @Override
        public RobotPortfolioItem createFromParcel(Parcel in) {
            return new RobotPortfolioItem(in);
        }

        @Override
        public RobotPortfolioItem[] newArray(int size) {
            return new RobotPortfolioItem[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(c);
    }

    /**
     * Leaves both fields null, so an item can exist without a parcel.
     */
    public RobotPortfolioItem() {}
}
