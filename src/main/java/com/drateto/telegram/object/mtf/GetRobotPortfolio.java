/*
 * Robot portfolio response with code, message, rsn and an item list, filled by Gson and passed
 * between components as a Parcelable. writeToParcel and the protected Parcel constructor use the
 * same order: three strings, then the typed array.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetRobotPortfolio implements Parcelable {
    @SerializedName("code")
    public String code;    //狀態碼

    @SerializedName("message")
    public String message;    //狀態碼訊息


    @SerializedName("rsn")
    public String rsn;

    @SerializedName("list")
    public RobotPortfolioItem list[];    //回應內容

    /**
     * Holds the same value as OK in the other responses, for comparison with code.
     */
    public static final String Robot_OK = "00000";

    protected GetRobotPortfolio(Parcel in) {
        code = in.readString();
        message = in.readString();
        rsn = in.readString();
        list = in.createTypedArray(RobotPortfolioItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
        dest.writeString(rsn);
        dest.writeTypedArray(list, flags);
    }

    public static final Creator<GetRobotPortfolio> CREATOR = new Creator<GetRobotPortfolio>() {
        @Override
        public GetRobotPortfolio createFromParcel(Parcel in) {
            return new GetRobotPortfolio(in);
        }

        @Override
        public GetRobotPortfolio[] newArray(int size) {
            return new GetRobotPortfolio[size];
        }
    };
}
