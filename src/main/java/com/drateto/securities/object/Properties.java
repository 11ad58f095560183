/*
 * Holds one shared set of securities switches and server values, handed out by getInstance() and
 * replaced by restore() when a saved copy comes back. Parceling writes the thirteen booleans as
 * one array, then the market bit set, then three strings. The Parcel constructor must read them in
 * that same order and index mapping.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Process-wide securities feature switches and server-provided values. One instance is shared
 * through getInstance(); it is saved as a Parcelable with the activity state and put back with
 * restore().
 */
public class Properties implements Parcelable {
    private static Properties instance;

    public boolean connected;
    public boolean fastLogin;
    public boolean isExtendedFunctionEnabled;
    public boolean isMpPasswordChangeEnabled;
    public boolean isLimitUpTradeEnabled;
    public boolean isWideMask;
    public boolean showNonLimitAlert;
    public boolean warrantAlertEnabled;
    public boolean useErrorDialog;
    public boolean useAccountsTabs;
    public boolean useAltStopOrder;
    public boolean useNewAccounts;
    public boolean useNewElecVote;
    /** Bit set of the markets shown in the SeldaRex list (see SeldaRexMarket flags). */
    public int seldaRexMarkets;
    public String orderFlag = "";
    public String orderMode = "";
    public String webClubUrl = "";

    public Properties() {
    }

    protected Properties(Parcel in) {
        // Parcel.readBooleanArray fails when the written array has another length, so this 13 and
        // the list in writeToParcel must change together.
        boolean[] flags = new boolean[13];
        in.readBooleanArray(flags);
        connected = flags[0];
        isExtendedFunctionEnabled = flags[1];
        isMpPasswordChangeEnabled = flags[2];
        isLimitUpTradeEnabled = flags[3];
        isWideMask = flags[4];
        showNonLimitAlert = flags[5];
        warrantAlertEnabled = flags[6];
        useErrorDialog = flags[7];
        useAccountsTabs = flags[8];
        useAltStopOrder = flags[9];
        useNewAccounts = flags[10];
        useNewElecVote = flags[11];
        // fastLogin is declared second but sits last in the array; its index here must match its
        // position in writeToParcel.
        fastLogin = flags[12];
        seldaRexMarkets = in.readInt();
        // A null string written by writeToParcel comes back as null, even though a new instance
        // starts with empty strings.
        orderFlag = in.readString();
        orderMode = in.readString();
        webClubUrl = in.readString();
    }

    public static synchronized Properties getInstance() {
        if (instance == null) {
            instance = new Properties();
        }
        return instance;
    }

    /** Puts back an instance saved with the activity state; anything else is ignored. */
    public static synchronized void restore(Parcelable saved) {
        if (saved instanceof Properties) {
            // Replaces the shared instance outright, so a reference taken earlier from
            // getInstance() still points at the old object.
            instance = (Properties) saved;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[]{connected, isExtendedFunctionEnabled, isMpPasswordChangeEnabled,
                isLimitUpTradeEnabled, isWideMask, showNonLimitAlert, warrantAlertEnabled, useErrorDialog,
                useAccountsTabs, useAltStopOrder, useNewAccounts, useNewElecVote, fastLogin});
        dest.writeInt(seldaRexMarkets);
        dest.writeString(orderFlag);
        dest.writeString(orderMode);
        dest.writeString(webClubUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Properties> CREATOR = new Creator<Properties>() {
        @Override
        public Properties createFromParcel(Parcel in) {
            return new Properties(in);
        }

        @Override
        public Properties[] newArray(int size) {
            return new Properties[size];
        }
    };
}
