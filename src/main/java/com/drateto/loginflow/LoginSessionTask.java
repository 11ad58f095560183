/*
 * Runs one request to the server-list service and reports the outcome through the server-back
 * listener. run reads the URL from the app settings and the host from FlowManager; without either
 * it reports failure and sends nothing. Otherwise it announces the request with onBackStart, asks
 * the host for a GET, parses the answer into GetServerBackData and stores it in FlowManager. A
 * read answer is reported with peterCode 0; an empty answer or an error is reported with -1.
 */
package com.drateto.loginflow;

import android.app.Activity;
import android.text.TextUtils;

import com.drateto.variable.utility.ConfigLoader;

/**
 * Opens a login session: asks the server-list service (the setting GET_SERVER_URL) through the
 * flow's registered host, keeps the answer in FlowManager, stores the client IP it names through
 * the session callback, and hands the answer to the server-back listener.
 */
public class LoginSessionTask implements Runnable {

    /** What the session needs of the app. */
    public interface SessionCallback {
        boolean isAdvancedMode();

        void setClientIp(String clientIp);

        /**
         * Sets serverFlag on every delivered answer: true gives "M", false or no callback gives
         * "S".
         */
        boolean isMultiSecurities();
    }

    /** The request as it is sent. */
    public static class ServerBackInfo {
        public String url;
        public String clientIp;
    }

    /** The answer: result code ("0" when it was read), raw data, message and flag. */
    public static class ServerBackData {
        public String serverCode;
        public String serverData;
        public String serverMessage;
        public String serverFlag;
    }

    public interface ServerBackListener {
        void onBackStart(int peterCode, ServerBackInfo info);

        void onBackData(int peterCode, ServerBackData serverBackData);
    }

    private final Activity activity;
    private final String clientIp;
    private final SessionCallback callback;
    /**
     * Optional; when it is null the request still runs but nothing is reported.
     */
    private ServerBackListener serverBackListener;

    public LoginSessionTask(Activity activity, String clientIp, SessionCallback callback) {
        this.activity = activity;
        this.clientIp = clientIp;
        this.callback = callback;
    }

    public void setServerBackListener(ServerBackListener listener) {
        serverBackListener = listener;
    }

    /**
     * Builds a fresh ServerBackData for each report, so a listener may keep the object it
     * receives.
     */
    private void deliver(int peterCode, String code, String data, String message) {
        if (serverBackListener != null) {
            ServerBackData back = new ServerBackData();
            back.serverCode = code;
            back.serverData = data;
            back.serverMessage = message;
            back.serverFlag = callback != null && callback.isMultiSecurities() ? "M" : "S";
            serverBackListener.onBackData(peterCode, back);
        }
    }

    @Override
    public void run() {
        // A null activity leaves the URL null, which takes the "no server list service" path
        // below.
        String url = activity == null ? null : ConfigLoader.load(activity).getProperty("GET_SERVER_URL");
        LoginFlowUtils.FlowListener host = FlowManager.getInstance().getListener();
        if (TextUtils.isEmpty(url) || host == null) {
            deliver(-1, "-1", null, "no server list service");
            return;
        }
        if (serverBackListener != null) {
            ServerBackInfo info = new ServerBackInfo();
            info.url = url;
            info.clientIp = clientIp;
            serverBackListener.onBackStart(0, info);
        }
        // The anonymous callback overrides onSuccess and onError directly, so the default routing
        // to onHttpSuccess and onHttpException never runs here.
        host.requestHttp(url, false, new LoginFlowUtils.HttpCallback() {
            @Override
            public void onSuccess(String value, byte[] data) {
                GetServerBackData back = new GetServerBackData();
                // Bytes take precedence: when data is non-null it is decoded as UTF-8 and value is
                // ignored.
                boolean read = data != null ? back.parseData(FlowManager.getInstance().getSettings(), data)
                        : back.parseWebData(FlowManager.getInstance().getSettings(), value);
                if (!read) {
                    // The unparsed text goes out as serverData so the listener can see what failed
                    // to read.
                    deliver(-1, "-1", value, "empty server list");
                    return;
                }
                // The answer is stored before the listener hears of it, so a listener that reads
                // FlowManager in onBackData finds the new answer.
                FlowManager.getInstance().setServerBackData(back);
                String answeredIp = back.getClientIP();
                if (callback != null) {
                    callback.setClientIp(TextUtils.isEmpty(answeredIp) ? clientIp : answeredIp);
                }
                deliver(0, "0", back.getRawData(), null);
            }

            @Override
            public void onError(String code, String message) {
                // Every error sets the timeout flag, whatever its code.
                FlowManager.getInstance().setGetServerTimeout(true);
                deliver(-1, code, null, message);
            }
        });
    }
}
