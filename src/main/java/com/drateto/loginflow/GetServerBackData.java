package com.drateto.loginflow;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import app.net.NetworkManager;
import com.drateto.variable.object.AppSettings;

/**
 * The answer of the server-list service as the login flow reads it: lines (or '&amp;'-joined
 * pairs) of key=value. ServerIP is the servers' table ("S@host:port,host:port&lt;SEPARATED&gt;P@..."),
 * ClientIP the address the service saw; the server's name, version, date and time, the quote and
 * push options, the login message, announcement, notices, item and group lists (comma lists),
 * broker info, proxy, QAC and the securities notice come under their own names, and keys
 * "Config.x" are server settings. A missing key reads null. The raw text is kept for the cache.
 */
public class GetServerBackData {
    private String rawData;
    private Bundle serverBundle;
    /** The socket servers' addresses by server name, from the ServerIP line. */
    public Hashtable<String, ArrayList<String>> serverIP;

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
        serverIP = NetworkManager.getInstance().parseIpTable(bundle.getString("ServerIP"));
        // the login flow connects the quote-push service when the table names it
        AppSettings.rdxMerge = serverIP != null && serverIP.containsKey("RDXQueryPush");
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

    private List<String> list(String key) {
        String value = get(key);
        return value == null ? null : new ArrayList<String>(Arrays.asList(value.split(",")));
    }

    /** The servers' table by server name, each with its addresses. */
    public Hashtable<String, ArrayList<String>> getIpTable() {
        String table = get("ServerIP");
        if (table == null) {
            return null;
        }
        Hashtable<String, ArrayList<String>> servers = new Hashtable<String, ArrayList<String>>();
        for (String entry : table.split("<SEPARATED>")) {
            int at = entry.indexOf('@');
            if (at > 0) {
                ArrayList<String> addresses = new ArrayList<String>();
                for (String address : entry.substring(at + 1).split(",")) {
                    if (address.length() > 0) {
                        addresses.add(address);
                    }
                }
                servers.put(entry.substring(0, at), addresses);
            }
        }
        return servers;
    }

    public String getServerName() {
        return get("ServerName");
    }

    public String getServerVersion() {
        return get("ServerVersion");
    }

    public String getServerDate() {
        return get("ServerDate");
    }

    /** The server's clock (ms), 0 when not sent. */
    public long getServerTime() {
        try {
            return Long.parseLong(get("ServerTime"));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getQuoteOption() {
        return get("QuoteOption");
    }

    public String getPushOption() {
        return get("PushOption");
    }

    public String getLoginMessage() {
        return get("LoginMessage");
    }

    public String getAnnouncement() {
        return get("Announcement");
    }

    public List<String> getItemList() {
        return list("ItemList");
    }

    public List<String> getGroupList() {
        return list("GroupList");
    }

    public List<String> getNoticeList() {
        return list("NoticeList");
    }

    public String getQac() {
        return get("Qac");
    }

    public String getBrokerInfo() {
        return get("BrokerInfo");
    }

    public String getProxy() {
        return get("Proxy");
    }

    public String getSecuritiesMessage() {
        return get("SecuritiesMessage");
    }

    public String getSecuritiesTitle() {
        return get("SecuritiesTitle");
    }

    /** The "Config.x" keys as settings x; null when there are none. */
    public Properties getServerConfig() {
        if (serverBundle == null) {
            return null;
        }
        Properties config = new Properties();
        for (String key : serverBundle.keySet()) {
            if (key.startsWith("Config.")) {
                config.setProperty(key.substring("Config.".length()), serverBundle.getString(key));
            }
        }
        return config.isEmpty() ? null : config;
    }

    /** The whole answer, for the modules that read their own keys. */
    public Bundle getModuleData() {
        return serverBundle == null ? new Bundle() : new Bundle(serverBundle);
    }
}
