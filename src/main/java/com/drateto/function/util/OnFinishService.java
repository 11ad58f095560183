package com.drateto.function.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.net.NetworkManager;

/**
 * Started when the app is left for good (exit, a refused agreement): it closes the connections to
 * the servers and stops itself.
 */
public class OnFinishService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetworkManager.getInstance().disconnectAll2();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
