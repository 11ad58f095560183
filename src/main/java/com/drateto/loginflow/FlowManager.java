package com.drateto.loginflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drateto.variable.utility.ConfigLoader;

import flow.FlowEvent;
import flow.FlowEventListener;

/**
 * The login flow's state, one for the process: the step it stands at (6 is the end of the flow,
 * the app's main screen), the step it was asked to reach, the server-list answer with the
 * addresses it names, the flow's settings, and the host that carries out its HTTP requests. The
 * step and login tag survive a restart through the saved instance state (AccountBridge).
 * <p>
 * The start screen (FlowEventListener, LoginFlowClient.LoginFlowListener) runs the app's start
 * through it: start() reports 66002 and asks for the device checks (event 66019); the screen then
 * sets the statuses it has reached, and the flow answers each: 66018 (device id) and 66019 come
 * back as events; 66003 fetches the server list (setting GET_SERVER_URL) through the screen and
 * reports 68000 (keep the answer) and 68001 (apply it); 66006 reports 68003 (connect the quote
 * server); 66007 and 66009 (setting files; this build has none to fetch) report 68004; 66000
 * (connected) waits; 66001 ends the flow.
 */
public class FlowManager implements Parcelable {
    /** The last step: the flow has ended. */
    public static final int STEP_DONE = 6;

    private static FlowManager instance;

    private int state;
    private int targetStep;
    private int status = 66002;
    private int startFlow = 1;
    private FlowEventListener eventListener;
    private LoginFlowClient.LoginFlowListener loginFlowListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean serverTimeout;
    private boolean fileUpdateTimeout;
    private final FlowSettings settings = new FlowSettings();
    private final LoginInfo loginInfo = new LoginInfo();
    private GetServerBackData serverBackData = new GetServerBackData();
    private LoginFlowUtils.FlowListener listener;

    /** The login's tag (e.g. "G:" + a code chosen in the menu) sent with the flow's requests. */
    public static class LoginInfo {
        public String loginTag;
    }

    /** Addresses the server-list answer names for a key. */
    public class FlowInfo {
        public String getNotificationUrl() {
            return value("NotificationUrl");
        }
    }

    /** The notification the server-list answer carries: its URL and title. */
    public class NotificationData {
        public String getFirstParam() {
            return value("NotificationUrl");
        }

        public String getSecondParam() {
            return value("NotificationTitle");
        }
    }

    public class LoginConfig {
        public String getAnnounceUrl() {
            return value("AnnounceUrl");
        }
    }

    public static synchronized FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }
        return instance;
    }

    /** Takes back the state saved with the instance state; null keeps the current one. */
    public static synchronized void restore(Parcelable saved) {
        if (saved instanceof FlowManager) {
            FlowManager restored = (FlowManager) saved;
            FlowManager current = getInstance();
            current.state = restored.state;
            current.targetStep = restored.targetStep;
            current.loginInfo.loginTag = restored.loginInfo.loginTag;
        }
    }

    private String value(String key) {
        String value = serverBackData == null ? null : serverBackData.get(key);
        return value == null ? "" : value;
    }

    public FlowSettings getSettings() {
        return settings;
    }

    public FlowSettings getFlowSettings() {
        return settings;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public FlowInfo getFlowInfo() {
        return new FlowInfo();
    }

    public NotificationData getNotificationData() {
        return new NotificationData();
    }

    public LoginConfig getLoginConfig() {
        return new LoginConfig();
    }

    public GetServerBackData getServerBackData() {
        return serverBackData;
    }

    public void setServerBackData(GetServerBackData data) {
        serverBackData = data == null ? new GetServerBackData() : data;
    }

    /** The trade server's ("p") first address in the server-list answer's table ("" before the answer). */
    public String getServerAddress() {
        java.util.List<String> trade = serverBackData.serverIP == null ? null : serverBackData.serverIP.get("p");
        return trade == null || trade.isEmpty() ? "" : trade.get(0);
    }

    /** The host that carries out the flow's HTTP requests and file queries. */
    public void registerListener(LoginFlowUtils.FlowListener listener) {
        this.listener = listener;
    }

    public LoginFlowUtils.FlowListener getListener() {
        return listener;
    }

    public int getState() {
        return state;
    }

    public boolean isStep(int step) {
        return state == step;
    }

    /** The flow has reached the step (or gone past it). */
    public boolean isStepActive(int step) {
        return state >= step;
    }

    /** Sets the step the flow stands at. */
    public void setStep(int step) {
        state = step;
        if (targetStep <= step) {
            targetStep = 0;
        }
    }

    public void moveTo(int step) {
        setStep(step);
    }

    public void showStep(int step) {
        setStep(step);
    }

    /** Starts the flow again, to run until the given step: the start screen runs it from 66002. */
    public void startFlow(int step) {
        state = 0;
        status = 66002;
        targetStep = step;
        serverTimeout = false;
        fileUpdateTimeout = false;
    }

    /** A step asked for with startFlow that the flow has not reached yet. */
    public boolean hasPendingCheck(int step) {
        return targetStep != 0 && targetStep >= step && state < step;
    }

    /** The step the flow stands at; 0 before it has started. */
    public int checkStatus() {
        return state;
    }

    public void setFlowEventListener(FlowEventListener listener) {
        eventListener = listener;
    }

    public void setLoginFlowListener(LoginFlowClient.LoginFlowListener listener) {
        loginFlowListener = listener;
    }

    /** The flow the start screen was opened for (1 the app's start, 5 a securities login). */
    public void setStartFlow(int flow) {
        startFlow = flow;
    }

    public int getStartFlow() {
        return startFlow;
    }

    public boolean isSecuritiesLogin() {
        return startFlow == 5;
    }

    /** Runs the app's start: the init progress, then the device checks. */
    public void start() {
        state = 0;
        progress(66002);
        postEvent(new FlowEvent(66019));
    }

    /** Hands an event to the start screen on the main thread. */
    public void postEvent(final FlowEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onFlowEvent(event);
                }
            }
        });
    }

    private void progress(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onFlowProgress(new FlowEvent(type));
                }
            }
        });
    }

    /** The status the start screen has reached; the flow takes the next step for it. */
    public void setStatus(int status) {
        this.status = status;
        switch (status) {
            case 66018:
            case 66019:
                postEvent(new FlowEvent(status));
                break;
            case 66003:
                state = 1;
                progress(66004);
                requestServerList();
                break;
            case 66006:
                state = 3;
                progress(66007);
                postEvent(new FlowEvent(68003));
                break;
            case 66007:
            case 66009:
                state = 5;
                postEvent(new FlowEvent(68004));
                break;
            case 66001:
                state = STEP_DONE;
                break;
            default:
                break;
        }
    }

    private void requestServerList() {
        String url = settings.activity == null ? null
                : ConfigLoader.load(settings.activity).getProperty("GET_SERVER_URL");
        if (loginFlowListener == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            setGetServerTimeout(true);
            loginFlowListener.showErrorDialog("GET_SERVER_URL");
            return;
        }
        loginFlowListener.requestGetFile(url, url.startsWith("https"), new LoginFlowUtils.HttpCallback() {
            @Override
            public void onSuccess(String value, byte[] data) {
                GetServerBackData answer = new GetServerBackData();
                if (data != null ? answer.parseData(settings, data) : answer.parseWebData(settings, value)) {
                    serverBackData = answer;
                    postEvent(new FlowEvent(68000));
                    postEvent(new FlowEvent(68001));
                } else if (loginFlowListener != null) {
                    loginFlowListener.showErrorDialog(value);
                }
            }

            @Override
            public void onError(String code, String message) {
                setGetServerTimeout(true);
                if (loginFlowListener != null) {
                    loginFlowListener.showErrorDialog(message);
                }
            }
        });
    }

    /** The answer of a web (SSO) login, read as the server list's answer. */
    public void notifyWebLogin(String type, String html, Object extra, String mode) {
        GetServerBackData answer = new GetServerBackData();
        if (answer.parseWebData(settings, html)) {
            serverBackData = answer;
            postEvent(new FlowEvent(68000));
            postEvent(new FlowEvent(68001));
        }
    }

    /** An app event of the flow (e.g. Event=LoginTimerStop), written to the flow log. */
    public void sendEvent(Bundle event) {
        LoginFlowUtils.FlowLog.log("event " + (event == null ? null : event.getString("Event")));
    }

    public int getStatus() {
        return status;
    }

    public void setGetServerTimeout(boolean timeout) {
        serverTimeout = timeout;
    }

    public boolean isGetServerTimeout() {
        return serverTimeout;
    }

    public void setFileUpdateTimeout(boolean timeout) {
        fileUpdateTimeout = timeout;
    }

    public boolean isFileUpdateTimeout() {
        return fileUpdateTimeout;
    }

    /** The query of a login page: product, device and login tag, URL-encoded. */
    public String getLoginQuery(String extra) {
        StringBuilder query = new StringBuilder("?p=").append(LoginFlowUtils.encode(settings.productTag))
                .append("&d=").append(LoginFlowUtils.encode(settings.deviceId))
                .append("&t=").append(LoginFlowUtils.encode(loginInfo.loginTag));
        if (extra != null) {
            query.append('&').append(extra);
        }
        return query.toString();
    }

    // ---- Parcelable: the step and the login tag ----

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(state);
        out.writeInt(targetStep);
        out.writeString(loginInfo.loginTag);
    }

    public static final Creator<FlowManager> CREATOR = new Creator<FlowManager>() {
        @Override
        public FlowManager createFromParcel(Parcel in) {
            FlowManager saved = new FlowManager();
            saved.state = in.readInt();
            saved.targetStep = in.readInt();
            saved.loginInfo.loginTag = in.readString();
            return saved;
        }

        @Override
        public FlowManager[] newArray(int size) {
            return new FlowManager[size];
        }
    };
}
