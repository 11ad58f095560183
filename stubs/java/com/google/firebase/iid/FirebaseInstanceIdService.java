package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the token service of older Firebase Instance ID releases. The served
 * firebase-iid 20.0.1 (the one firebase-messaging 20.0.1 requires) no longer has it: new tokens
 * reach FirebaseMessagingService.onNewToken. This service is not bound and does nothing.
 */
public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
