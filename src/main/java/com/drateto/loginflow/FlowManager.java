package com.drateto.loginflow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login flow's state, one for the process: the step it stands at (6 is the end of the flow,
 * the app's main screen), the step it was asked to reach, the server-list answer with the
 * addresses it names, the flow's settings, and the host that carries out its HTTP requests. The
 * step and login tag survive a restart through the saved instance state (AccountBridge).
 */
public class FlowManager implements Parcelable {
    /** The last step: the flow has ended. */
    public static final int STEP_DONE = 6;

    private static FlowManager instance;

    private int state;
    private int targetStep;
    private int status;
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

    /** The trade server address the server-list answer gave ("" before the answer). */
    public String getServerAddress() {
        return value("ServerIP");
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

    /** Starts the flow again, to run until the given step. */
    public void startFlow(int step) {
        state = 0;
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

    /** The last event code of the flow (e.g. 66003). */
    public void setStatus(int status) {
        this.status = status;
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
