package com.drateto.loginflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the login flow of a channel (the setting directory AppSettings.channelId) in a mode: it
 * starts the flow towards its end step, opens the login session, and tells its host through
 * MessageCallback: 0 a text to show, 1 a notice, 2 the data to load once the session is open,
 * 3 the cache to clear when the session failed.
 */
public class LoginFlowTask {

    public interface MessageCallback {
        void onFlowMessage(Message msg);
    }

    private final Activity activity;
    private final MessageCallback callback;
    private final String channelId;
    private final String mode;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoginFlowTask(Activity activity, MessageCallback callback, String channelId, String mode) {
        this.activity = activity;
        this.callback = callback;
        this.channelId = channelId;
        this.mode = mode;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getMode() {
        return mode;
    }

    private void send(final int what, final Object obj) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = obj;
                callback.onFlowMessage(msg);
            }
        });
    }

    public void start() {
        final FlowManager manager = FlowManager.getInstance();
        manager.startFlow(FlowManager.STEP_DONE);
        LoginSessionTask session = new LoginSessionTask(activity, null, null);
        session.setServerBackListener(new LoginSessionTask.ServerBackListener() {
            @Override
            public void onBackStart(int peterCode, LoginSessionTask.ServerBackInfo info) {
                manager.setStep(1);
            }

            @Override
            public void onBackData(int peterCode, LoginSessionTask.ServerBackData data) {
                if (peterCode == 0) {
                    manager.setStep(5);
                    send(2, null);
                } else {
                    send(0, data.serverMessage);
                    send(3, null);
                }
            }
        });
        session.run();
    }
}
