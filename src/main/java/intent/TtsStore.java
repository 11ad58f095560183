package intent;

import android.content.Context;

/**
 * The stocks whose quotes are read aloud (TTS), by market code: the login keeps the server's list
 * (put), the quote lists show the voice mark of a stock that is in it (isSubscribed).
 */
public class TtsStore {
    private static final String PREFS = "TtsStore";

    public static void put(Context context, String marketCode, String stockCode, Boolean on) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(marketCode + ":" + stockCode, on != null && on).apply();
    }

    public static boolean isSubscribed(Context context, String marketCode, String stockCode) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(marketCode + ":" + stockCode, false);
    }
}
