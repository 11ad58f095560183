package com.drateto.securities.vote.connection;

import android.os.Handler;
import android.os.Looper;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.telegram.publish.PublishTelegram;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.net.ConnectionListener;
import app.net.TelegramResponse;

/**
 * The electronic vote's session with the trading server: VOTE_LOGIN opens it for the current user
 * and account and gives its SESSION_ID (which the vote's web pages get too) and FIRST_DATA ("1"
 * while the shareholder's data has not been kept yet). Every vote request is a trading telegram of
 * lines (FUN=..., USER, ACCOUNT, SESSION_ID and the request's own fields); its answer's
 * "KEY=value" lines go to the request's ConnectionRSListener on the main thread.
 */
public class VoteSession {
    public static final String LOGIN = "VOTE_LOGIN";
    public static final String MEETINGS = "VOTE_LIST";
    public static final String CAST = "VOTE_CAST";
    public static final String RECORDS = "VOTE_RECORDS";

    private static VoteSession instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String sessionID = "";
    private String firstDataFlag;

    public static synchronized VoteSession getInstance() {
        if (instance == null) {
            instance = new VoteSession();
        }
        return instance;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getFirstDataFlag() {
        return firstDataFlag;
    }

    public int login(final ConnectionRSListener listener) {
        return send(LOGIN, null, new ConnectionRSListener() {
            @Override
            public void onResponse(String function, Map<String, String> fields) {
                sessionID = fields.containsKey("SESSION_ID") ? fields.get("SESSION_ID") : "";
                firstDataFlag = fields.get("FIRST_DATA");
                listener.onResponse(function, fields);
            }

            @Override
            public void onError(String function, String message) {
                listener.onError(function, message);
            }
        });
    }

    /** The telegram of a request: its function, the user, account and session, then its fields. */
    public String command(String function, Map<String, String> params) {
        StringBuilder sb = new StringBuilder("FUN=").append(function);
        UserInfo user = UserGroup.getInstance().getCurrentUser();
        if (user != null) {
            sb.append("\nUSER=").append(user.getId());
            UserDetailInfo account = user.getStockAccount();
            if (account != null) {
                sb.append("\nACCOUNT=").append(account.getAccount());
            }
        }
        sb.append("\nSESSION_ID=").append(sessionID);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append('\n').append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            }
        }
        return sb.toString();
    }

    public int send(final String function, Map<String, String> params, final ConnectionRSListener listener) {
        return PublishTelegram.getInstance().queryStockWithSource("p", "TP_SERVER", ACCInfo.getInstance().getTPProdID(),
                command(function, params), new ConnectionListener() {
                    @Override
                    public void onMessage(final TelegramResponse response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(function, response, listener);
                            }
                        });
                    }

                    @Override
                    public void onConnect() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(function, "");
                            }
                        });
                    }
                });
    }

    /** An answer to its listener: the fields of a taken request, else the server's message (ERR, else MSG). */
    static void deliver(String function, TelegramResponse response, ConnectionRSListener listener) {
        byte[] body = response.data != null ? response.data : response.payload;
        Map<String, String> fields = fields(body == null ? "" : new String(body, StandardCharsets.UTF_8));
        if (!response.isSuccess() || fields.containsKey("ERR")) {
            String message = fields.containsKey("ERR") ? fields.get("ERR")
                    : response.errorMessage != null && !response.errorMessage.isEmpty() ? response.errorMessage : response.message;
            listener.onError(function, message == null ? "" : message);
        } else {
            listener.onResponse(function, fields);
        }
    }

    static Map<String, String> fields(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String line : text.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        }
        return fields;
    }

    /** The rows of a TABLE_ field ("cell,cell;cell,cell"). */
    public static String[][] rows(String table) {
        if (table == null || table.isEmpty()) {
            return new String[0][];
        }
        String[] lines = table.split(";");
        String[][] rows = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            rows[i] = lines[i].split(",", -1);
        }
        return rows;
    }
}
