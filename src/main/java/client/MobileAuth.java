package client;

import org.json.JSONObject;

/**
 * The account the phone signed in with (shown in the side menu); kept across a process restart
 * through toJson/restore.
 */
public class MobileAuth {
    private static String account = "";

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String value) {
        account = value != null ? value : "";
    }

    public static JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
        } catch (Exception e) {
            // a string value is always accepted
        }
        return json;
    }

    public static void restore(JSONObject json) {
        if (json != null) {
            setAccount(json.optString("account", ""));
        }
    }
}
