package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.utility.TPParameters;

/**
 * The stock's cost data telegram (W3007: the credit rates and balances an order page's estimate reads,
 * ALERT, FINANCE, BEARISH, STOP_FINANCE, STOP_BEARISH, SIMPLE, ...): read like W9600's lines, its items
 * handed on as a Hashtable in data.tp.
 */
public class W3007 extends TelegramParser {

    @Override
    public void parse(Context context, TPTelegramData data, String[] lines, AccountsObject accounts, TPParameters params) {
        new W9600().parse(context, data, lines, accounts, params);
        data.tp = ((W9600.W9600Item) data.tp).accountData;
    }
}
