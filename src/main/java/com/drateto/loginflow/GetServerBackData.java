package com.drateto.loginflow;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;

/**
 * The answer of the server-list service as the login flow reads it: lines (or '&amp;'-joined
 * pairs) of key=value, such as ServerIP, ClientIP, NotificationUrl and AnnounceUrl. The raw text is
 * kept for the cache.
 */
public class GetServerBackData {
    private String rawData;
    private Bundle serverBundle;
    public String serverIP;

    /** Reads a text answer; false when it holds no pair. */
    public boolean parseWebData(FlowSettings settings, String data) {
        rawData = data;
        Bundle bundle = new Bundle();
        if (data != null) {
            for (String pair : data.split("[\\r\\n&]+")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    bundle.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        if (bundle.isEmpty()) {
            return false;
        }
        serverBundle = bundle;
        serverIP = bundle.getString("ServerIP");
        return true;
    }

    /** Reads a byte answer (UTF-8 text). */
    public boolean parseData(FlowSettings settings, byte[] data) {
        return data != null && parseWebData(settings, new String(data, StandardCharsets.UTF_8));
    }

    public String getRawData() {
        return rawData;
    }

    public Bundle getServerBundle() {
        return serverBundle;
    }

    public String get(String key) {
        return serverBundle == null ? null : serverBundle.getString(key);
    }

    public String getClientIP() {
        return get("ClientIP");
    }
}
