package com.drateto.trade.account;

import android.app.Activity;

import app.net.ConnectionListener;
import app.net.TelegramResponse;

import com.drateto.securities.certificate.ICACallBack;
import com.drateto.telegram.publish.PublishTelegram;

import java.util.Hashtable;

/**
 * The trading session of the login adapter: the trading server's IP table as the network manager
 * hands it on, and the certificate (CA) telegrams of a login (W1234) and of a certificate request
 * (W1111), whose parsed answers go to the adapter's onCaTelegramResult.
 */
public class TradeManager {
    /** Off for products whose login skips the certificate check. */
    public boolean caCheckEnabled = true;

    private Activity activity;
    private final ICACallBack adapter;
    private final Hashtable<String, String> ipTable = new Hashtable<String, String>();

    public TradeManager(Activity activity, ICACallBack adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void updateIpTable(Hashtable<String, String> table) {
        if (table != null) {
            ipTable.putAll(table);
        }
    }

    /** Logs in with the user's certificate (W1234); CHECK=N when the check is off. */
    public void startCaLogin(ICACallBack callback, String userId, String password, String caIdentity, String prodId) {
        send(callback, "FUN=W1234;ID=" + userId + ";PW=" + password + ";CA=" + (caIdentity == null ? "" : caIdentity)
                + ";CHECK=" + (caCheckEnabled ? "Y" : "N"), prodId);
    }

    /** Asks for the user's certificate (W1111). */
    public void startCaRequest(String userId, String password, String prodId) {
        send(adapter, "FUN=W1111;ID=" + userId + ";PW=" + password, prodId);
    }

    private void send(final ICACallBack callback, String command, String prodId) {
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", prodId, command, new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse response) {
                if (callback != null) {
                    callback.onCaTelegramResult(AccountResultHandler.parse(activity, response));
                }
            }
        });
    }
}
