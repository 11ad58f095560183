package com.drateto.securities.phone.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.net.ConnectionListener;
import app.net.TelegramResponse;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.trade.account.AccountResultHandler;

/**
 * Sends a request of the logged-in user (for example adding an account, FUN=ADD_ACCOUNT) to the
 * trading server under the agent's broker. The accounts an accepted answer lists join UserGroup;
 * the agent's notification hears code 0 with the server's message either way (an empty one on a timeout).
 */
public class TPRequestTask {
    private final Context context;
    private final TPRequestAgent agent;
    private final TPLoginInfo loginInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TPRequestTask(Context context, TPRequestAgent agent, TPLoginInfo loginInfo) {
        this.context = context;
        this.agent = agent;
        this.loginInfo = loginInfo;
    }

    private void notifyMessage(final String text) {
        if (agent.notification == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = text;
                agent.notification.onNotify(message);
            }
        });
    }

    public void send(String request) {
        String text = loginInfo == null || loginInfo.SN == null ? request : request + "\nSN=" + loginInfo.SN;
        PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", agent.brokerId, text, new ConnectionListener() {
            @Override
            public void onConnect() {
                notifyMessage("");
            }

            @Override
            public void onMessage(TelegramResponse response) {
                TPTelegramData data = AccountResultHandler.parse(context, response);
                if (data.isSuccess() && data.tp instanceof AccountsObject) {
                    UserGroup.getInstance().updateAccounts((AccountsObject) data.tp);
                }
                notifyMessage(LoginTask.messageOf(data));
            }
        });
    }
}
