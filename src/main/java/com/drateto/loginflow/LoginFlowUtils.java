package com.drateto.loginflow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers and callback types of the login flow: the flow log, URL encoding of query values and the
 * network type, and the callbacks through which the flow asks its host for HTTP requests and files.
 */
public class LoginFlowUtils {

    protected LoginFlowUtils() {
    }

    /** Answer of an HTTP request made for the flow: the record's value and data, or an error code. */
    public interface HttpCallback {
        /** The answer's text and bytes; by default handed to onHttpSuccess. */
        default void onSuccess(String value, byte[] data) {
            onHttpSuccess(value, data);
        }

        /** A failure's code and message; by default handed to onHttpException. */
        default void onError(String code, String message) {
            onHttpException(code, message);
        }

        /** The same answer, under the name the server-list requester implements. */
        default void onHttpSuccess(String value, byte[] data) {
        }

        default void onHttpException(String code, String message) {
        }
    }

    /** A file the flow asked for with queryFile: its name, status byte, version and content. */
    public interface FileCallback {
        void onFileData(String name, byte status, byte[] version, byte[] data);

        /** The same file, under the name the start screen uses. */
        default void onFileReceived(String name, byte status, byte[] version, byte[] data) {
            onFileData(name, status, version, data);
        }
    }

    /** The host that carries out the flow's HTTP requests and file queries. */
    public interface FlowListener {
        void setFileCallback(FileCallback callback);

        void requestHttp(String url, boolean isPost, HttpCallback callback);

        void requestHttpWithTimeout(String url, boolean isPost, int timeout, HttpCallback callback);

        void queryFile(String useFileKey, String name, String version, String status);
    }

    /** The flow's log; level 0 keeps it quiet. */
    public static final class FlowLog {
        private static int level = 1;

        private FlowLog() {
        }

        public static void setLevel(int newLevel) {
            level = newLevel;
        }

        public static void log(String message) {
            if (level > 0) {
                Log.d("LoginFlow", String.valueOf(message));
            }
        }
    }

    /** URL-encodes a query value in UTF-8; null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** True when the active network is a mobile (cell) one. */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), "" with no network. The subtype name
     * (e.g. "LTE") goes into additional under "SUBTYPE_NAME" when additional is given.
     */
    public static String getNetworkTypeName(Context context, Bundle additional) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        if (additional != null) {
            additional.putString("SUBTYPE_NAME", info.getSubtypeName());
        }
        return info.getTypeName();
    }
}
