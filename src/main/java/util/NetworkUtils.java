package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.drateto.securities.object.UserInfo;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.ConfigLoader;

import model.CustomStockStore;
import observer.AppContext;
import option.MonthStrikeData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Network state, the server clock, keys and small files of the login and order screens, masked ids
 * and the key listeners of their inputs.
 * <p>
 * The server clock is this device's clock moved by the offset the app keeps (AppSettings
 * lastSyncTime, NetworkManager timeOffset, in milliseconds), written as yyyyMMddHHmmss.
 */
public final class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    static final String NO_NETWORK = "目前無法使用網路，請檢查網路設定。";
    private static final String LETTERS_AND_DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private NetworkUtils() {
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) { return isNetworkAvailable(context); }

    /** Tells the user when there is no network; true when there is one. */
    public static boolean checkNetwork(Context context) {
        boolean connected = isNetworkAvailable(context);
        if (!connected) {
            Toast.makeText(context, NO_NETWORK, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public static boolean showMessage(Context context) { return checkNetwork(context); }

    /** Opens the address in the browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalizeUrl(url)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** An address with its scheme: "https://" is put before one that has none; null is "". */
    public static String normalizeUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return "";
        }
        url = url.trim();
        return url.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? url : "https://" + url;
    }

    /** Writes a visited address to the log. */
    public static void recordUrl(Context context, String url) {
        Log.i(TAG, "open " + url);
    }

    // ---------------------------------------------------------------- server clock

    private static String clock(long offsetMillis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    public static String currentTimeString(long offset) { return clock(offset); }
    public static String encode(long offset) { return clock(offset); }
    public static String formatSyncTime(long offset) { return clock(offset); }
    public static String formatDateTime(long offset) { return clock(offset); }
    public static String formatServerTime(long offset) { return clock(offset); }
    public static String formatTime(long offset) { return clock(offset); }

    /** The server clock in milliseconds, as "0x" and lower-case hex. */
    public static String formatOffset(long offset) {
        return "0x" + Long.toHexString(System.currentTimeMillis() + offset);
    }

    // ---------------------------------------------------------------- keys and saved files

    /** The key of one user's saved item: name "_" id. */
    public static String buildKey(String name, String id) {
        return name + "_" + id;
    }

    public static String getPreference(String name, String id) { return buildKey(name, id); }

    public static boolean saveData(Context context, String key, byte[] data) {
        if (data == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), key))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file saved under key; null when there is none. */
    public static byte[] readData(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The accounts saved for a login (key: product, user, "MAM"); null when none are. */
    public static UserInfo[] readUserInfos(Context context, String key) {
        byte[] data = readData(context, key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (UserInfo[]) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    public static UserInfo[] loadUserInfos(Context context, String key) { return readUserInfos(context, key); }

    /** Saves the accounts of a login under product + user + "MAM", where readUserInfos finds them. */
    public static boolean saveUserInfos(Context context, String prodId, String userId, UserInfo[] infos) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(infos);
        } catch (IOException e) {
            return false;
        }
        return saveData(context, prodId + userId + "MAM", bytes.toByteArray());
    }

    /**
     * Keeps the saved accounts in step with the ones the login brought: the accounts of other users
     * stay, the ones of this user are replaced. Saved under the product of the app (AppSettings
     * groupCode).
     */
    public static void syncUserInfos(Context context, UserInfo[] infos, String userId) {
        String prodId = AppSettings.groupCode;
        List<UserInfo> kept = new ArrayList<>();
        UserInfo[] saved = readUserInfos(context, prodId + userId + "MAM");
        if (saved != null) {
            for (UserInfo info : saved) {
                if (info != null && userId != null && !userId.equals(info.getId())) {
                    kept.add(info);
                }
            }
        }
        if (infos != null) {
            for (UserInfo info : infos) {
                kept.add(info);
            }
        }
        saveUserInfos(context, prodId, userId, kept.toArray(new UserInfo[0]));
    }

    /** The account in use. */
    public static String getAccountId() {
        return AppSettings.getAccountNo();
    }

    // ---------------------------------------------------------------- ids and inputs

    /** An id or account shown with its middle hidden: the first 3 and last 3 characters stay. */
    public static String mask(String id) {
        if (id == null || id.length() <= 6) {
            return id;
        }
        StringBuilder sb = new StringBuilder(id.substring(0, 3));
        for (int i = 3; i < id.length() - 3; i++) {
            sb.append('*');
        }
        return sb.append(id.substring(id.length() - 3)).toString();
    }

    public static String maskId(String id) { return mask(id); }
    public static String hideId(String id) { return mask(id); }
    public static String formatAccount(String id) { return mask(id); }

    /** A branch or account code as a list row starts with it: the code and a space. */
    public static String format(String code) {
        return code == null ? "" : code + " ";
    }

    /** The digits of the text ("01" stays "01", "A1" gives "1"). */
    public static String normalizeCode(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** A new password: 4 to 12 letters and digits. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("[0-9A-Za-z]{4,12}");
    }

    /** Input of letters and digits (ids, accounts). */
    public static KeyListener getKeyListener() {
        return DigitsKeyListener.getInstance(LETTERS_AND_DIGITS);
    }

    public static KeyListener getPasswordKeyListener() { return getKeyListener(); }

    /** Input of digits (one-time passwords). */
    public static KeyListener createKeyListener() {
        return DigitsKeyListener.getInstance("0123456789");
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A click in a list closes the keyboard. */
    public static void handleClick(View view) { hideKeyboard(view); }

    /** A page change closes the keyboard of the activity. */
    public static void reset(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /** The difference price - reference with the given number of decimals (at least 0). */
    public static String formatDifference(int decimals, String price, String reference) {
        java.math.BigDecimal diff = new java.math.BigDecimal(price.trim()).subtract(new java.math.BigDecimal(reference.trim()));
        return diff.setScale(Math.max(0, decimals), java.math.RoundingMode.HALF_UP).toPlainString();
    }

    // ---------------------------------------------------------------- device checks

    /** A su binary in one of the usual places. */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }

    /** A hooking framework (Xposed) loaded in this process. */
    public static boolean isHooked() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- products without a price limit

    /**
     * A stock type without a daily price limit (emerging stocks and the like): one of the types
     * listed in the setting NON_LIMIT_STOCK_TYPES (comma list).
     */
    public static boolean isNonLimitStock(String stockType) {
        if (stockType == null || AppContext.context == null) {
            return false;
        }
        String types = ConfigLoader.load(AppContext.context).getProperty("NON_LIMIT_STOCK_TYPES", "");
        return java.util.Arrays.asList(types.split("\\s*,\\s*")).contains(stockType);
    }

    /** A callable bull or bear certificate: a six-character code ending in C, B, X or Y. */
    public static boolean isNonLimitWarrant(String code) {
        return code != null && code.length() == 6 && "CBXY".indexOf(code.charAt(5)) >= 0;
    }

    // ---------------------------------------------------------------- option strikes

    /**
     * The months and strikes of an option product from its file: one line a month,
     * "month:strike[/side],strike[/side],...", strikes put in ascending order.
     */
    public static MonthStrikeData parseMonthData(Context context, String data) {
        MonthStrikeData result = new MonthStrikeData();
        if (data == null) {
            return result;
        }
        for (String line : data.split("\\r?\\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            java.util.TreeMap<java.math.BigDecimal, String> strikes = new java.util.TreeMap<>();
            for (String entry : line.substring(colon + 1).split(",")) {
                String[] parts = entry.trim().split("/", 2);
                try {
                    strikes.put(new java.math.BigDecimal(parts[0].trim()), parts.length > 1 ? parts[1].trim() : "");
                } catch (NumberFormatException e) {
                    // an entry that is no price is left out
                }
            }
            result.put(line.substring(0, colon).trim(), strikes.keySet().toArray(new java.math.BigDecimal[0]),
                    strikes.values().toArray(new String[0]));
        }
        return result;
    }

    // ---------------------------------------------------------------- custom lists

    /** The stock data of the stored custom lists, as a synchronisation uploads it. */
    public static String getSyncData(String productCode) {
        if (AppContext.context == null) {
            return "";
        }
        return new CustomStockStore().loadData(AppContext.context).getStockDataString(AppContext.context);
    }
}
