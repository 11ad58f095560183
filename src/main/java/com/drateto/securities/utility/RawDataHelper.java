/*
 * Keeps one process-wide Bundle of raw telegram data behind getInstance and carries it through a
 * Parcel. Unparceling replaces the shared instance, so after an activity's state is restored,
 * getInstance returns the restored data.
 */
package com.drateto.securities.utility;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw telegram data kept for the trading session, saved with the activity state.
 */
public class RawDataHelper implements Parcelable {
    private static RawDataHelper instance;

    /**
     * The only state written to and read back from the Parcel; it starts empty.
     */
    private Bundle data = new Bundle();

    public static synchronized RawDataHelper getInstance() {
        if (instance == null) {
            instance = new RawDataHelper();
        }
        return instance;
    }

    public RawDataHelper() {
    }

    protected RawDataHelper(Parcel in) {
        // Reading with this class's loader lets the Bundle rebuild Parcelable values of this app's
        // classes.
        data = in.readBundle(RawDataHelper.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawDataHelper> CREATOR = new Creator<RawDataHelper>() {
        @Override
        public RawDataHelper createFromParcel(Parcel in) {
            RawDataHelper helper = new RawDataHelper(in);
            instance = helper;
            return helper;
        }

        @Override
        public RawDataHelper[] newArray(int size) {
            return new RawDataHelper[size];
        }
    };
}
