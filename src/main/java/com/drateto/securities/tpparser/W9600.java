/*
 * Reads a balance telegram's "key=value" lines into a W9600Item set in data.tp, keeping RC and MSG
 * for the telegram's own codes and message. W3007 reuses this parse and then takes the item's map.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.TPParameters;

import java.util.Hashtable;

/**
 * The account balance telegram (W9600): "key=value" lines (account_title, account_html, ...)
 * handed on as a W9600Item in data.tp.
 */
public class W9600 extends TelegramParser {

    /** The balance items by key. */
    public static class W9600Item {
        public final Hashtable<String, String> accountData = new Hashtable<String, String>();
    }

    @Override
    public void parse(Context context, TPTelegramData data, String[] lines, AccountsObject accounts, TPParameters params) {
        // A new item on each call, so keys from an earlier telegram never carry over; accounts and
        // params are left untouched here.
        W9600Item item = new W9600Item();
        data.parse_funcID = data.funcID;
        for (String line : lines) {
            int eq = line.indexOf('=');
            // A line with no "=" or one starting with "=" has no key and is skipped.
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1);
            if (key.equals("RC")) {
                // "RC=3,12" gives gatewayCode 3 and peterCode 12; "RC=5" leaves peterCode 0; a
                // part that is not a number becomes 0.
                String[] f = value.split(",");
                data.gatewayCode = toInt(f[0]);
                data.peterCode = f.length > 1 ? toInt(f[1]) : 0;
            } else if (key.equals("MSG")) {
                data.message = value;
            } else {
                // A repeated key keeps its last value.
                item.accountData.put(key, value);
            }
        }
        data.tp = item;
    }
}
