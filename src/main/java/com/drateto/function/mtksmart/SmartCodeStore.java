package com.drateto.function.mtksmart;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.SmartCodeInfo;

import java.util.HashMap;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import parser.SmartTelegramParser;
import request.SmartTelegramBuilder;

/**
 * The smart stock picking state shared by its screens: the condition codes of the smart server
 * (ws) by id, the code each user last had selected, and the preference keys of the saved groups.
 */
public class SmartCodeStore {
    /** Preference key: how many picking groups the user has saved. */
    public static final String groupCountKey = "SMART_SAVED_GROUP_COUNT";
    /** Preference key: the group the user last looked at. */
    public static final String lastTabKey = "SMART_LAST_GROUP";
    /** Set when a group was saved: the picking screen opens on its custom page once. */
    public static boolean reselectPending = false;
    /** The condition codes by id, as the server at serverAddress last sent them; null until then. */
    public static HashMap<String, SmartCodeInfo> codeTable;
    static final HashMap<String, String> selectedCodes = new HashMap<>();
    private static String serverAddress;
    private static String serverKey;

    /** Asks the server for its code table unless the table of this server and key is held. */
    public static void init(String address, String key) {
        init(address, key, null);
    }

    /** As init(address, key); onLoaded runs (on the network's thread) once the table is held. */
    public static synchronized void init(String address, String key, final Runnable onLoaded) {
        if (codeTable != null && same(address, serverAddress) && same(key, serverKey)) {
            if (onLoaded != null) {
                onLoaded.run();
            }
            return;
        }
        codeTable = null;
        serverAddress = address;
        serverKey = key;
        PublishTelegram.getInstance().sendSmartRequest(SmartTelegramBuilder.buildCodeTableQuery(key), new ConnectionListener() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onMessage(TelegramResponse telegramResponse) {
                HashMap<String, SmartCodeInfo> table = SmartTelegramParser.parseCodeTable(telegramResponse.body);
                if (table != null) {
                    synchronized (SmartCodeStore.class) {
                        if (!same(address, serverAddress) || !same(key, serverKey)) {
                            return;
                        }
                        codeTable = table;
                    }
                    if (onLoaded != null) {
                        onLoaded.run();
                    }
                }
            }
        });
    }

    public static synchronized void saveSelectedCode(String userId, String code) {
        selectedCodes.put(userId, code);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
