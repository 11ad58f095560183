package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A message the trading server pushes about the user's orders: its kind (type "ORDER" or
 * "DEAL"), the market it concerns ("S" stock, "F" futures, ...), the account, and the text the
 * message window shows (messageType, messageData).
 */
public class ActiveMessage implements Parcelable {
    public String type = "";
    public String market = "";
    public String account = "";
    public String messageType = "";
    public String messageData = "";
    private boolean read;

    public ActiveMessage() {
    }

    protected ActiveMessage(Parcel in) {
        type = in.readString();
        market = in.readString();
        account = in.readString();
        messageType = in.readString();
        messageData = in.readString();
        read = in.readInt() != 0;
    }

    public String getAccount() {
        return account;
    }

    public boolean isOrder() {
        return "ORDER".equals(type);
    }

    public boolean isDeal() {
        return "DEAL".equals(type);
    }

    /** An order or deal message with a market. */
    public boolean isValid() {
        return (isOrder() || isDeal()) && !TextUtils.isEmpty(market);
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(market);
        dest.writeString(account);
        dest.writeString(messageType);
        dest.writeString(messageData);
        dest.writeInt(read ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActiveMessage> CREATOR = new Creator<ActiveMessage>() {
        @Override
        public ActiveMessage createFromParcel(Parcel in) {
            return new ActiveMessage(in);
        }

        @Override
        public ActiveMessage[] newArray(int size) {
            return new ActiveMessage[size];
        }
    };
}
