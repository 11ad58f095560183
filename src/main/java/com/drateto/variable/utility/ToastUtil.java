package com.drateto.variable.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts for messages and errors. A message that comes from a network thread is shown on the
 * main thread, where Android shows toasts; an empty message shows nothing.
 */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void show(final Context context, final CharSequence text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showMessage(Context context, CharSequence text) { show(context, text); }
    public static void showToast(Context context, CharSequence text) { show(context, text); }
    public static void showErrorToast(Context context, CharSequence text) { show(context, text); }
}
