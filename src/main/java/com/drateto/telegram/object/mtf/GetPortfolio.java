/*
 * Portfolio response filled by Gson from the code, message, gsn and list keys, and passed between
 * components as a Parcelable. It has no public constructor: CREATOR, through the private Parcel
 * constructor, is the only path in this class that builds one.
 */
package com.drateto.telegram.object.mtf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetPortfolio implements Parcelable {
    @SerializedName("code")
    public String code;    //狀態碼

    @SerializedName("message")
    public String message;    //狀態碼訊息

    @SerializedName("gsn")
    public String gsn;

    @SerializedName("list")
    public PortfolioItem[] list;    //回應內容

    /**
     * Same value as GetLogin.OK, for comparison with code.
     */
    public static final String OK = "00000";

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes code, message, gsn and list. The private constructor must read the same fields in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
        dest.writeString(gsn);
        dest.writeTypedArray(list, flags);
    }

    private GetPortfolio(Parcel in) {
        code = in.readString();
        message = in.readString();
        gsn = in.readString();
        // PortfolioItem.CREATOR rebuilds each element; a list written as null comes back as null.
        list = in.createTypedArray(PortfolioItem.CREATOR);
    }

    public static final Creator<GetPortfolio> CREATOR = new Creator<GetPortfolio>() {
        @Override
        public GetPortfolio createFromParcel(Parcel in) {
            return new GetPortfolio(in);
        }

        @Override
        public GetPortfolio[] newArray(int size) {
            return new GetPortfolio[size];
        }
    };
}
