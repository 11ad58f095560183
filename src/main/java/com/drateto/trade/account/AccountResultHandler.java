package com.drateto.trade.account;

import android.content.Context;

import app.net.TelegramResponse;

import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.tpparser.TelegramParser;
import com.drateto.securities.tpparser.W3007;
import com.drateto.securities.tpparser.W7003;
import com.drateto.securities.tpparser.W7005Parser;
import com.drateto.securities.tpparser.W9600;
import com.drateto.securities.utility.TPParameters;

import java.nio.charset.StandardCharsets;

/**
 * Reads the trading server's answer to a TP telegram into a TPTelegramData: the result codes, the
 * message, and the content lines ("KEY=value", see TelegramParser) as an AccountsObject in tp. The
 * login telegrams (W7003, W7005), the cost data (W3007: a Hashtable in tp) and the bank balance (W9600: a
 * W9600Item) go through their own parsers; the server's parameters are kept in TPParameters.
 */
public class AccountResultHandler {

    private static TelegramParser parserFor(String funcId) {
        if ("W7005".equals(funcId)) {
            return new W7005Parser();
        }
        if ("W7003".equals(funcId)) {
            return new W7003();
        }
        if ("W3007".equals(funcId)) {
            return new W3007();
        }
        if ("W9600".equals(funcId)) {
            return new W9600();
        }
        return new TelegramParser() {
        };
    }

    /** Parses an answer; a refused one keeps its codes and message and has no content. */
    public static TPTelegramData parse(Context context, TelegramResponse response) {
        TPTelegramData data = new TPTelegramData();
        if (response == null) {
            data.gatewayCode = -1;
            return data;
        }
        data.funcID = response.funcId == null ? "" : response.funcId;
        byte[] body = response.data != null ? response.data : response.payload;
        if (!response.isSuccess() || body == null) {
            data.gatewayCode = response.status;
            data.peterCode = response.errorCode;
            data.message = response.message == null ? "" : response.message;
            return data;
        }
        String[] lines = new String(body, StandardCharsets.UTF_8).split("\r?\n");
        parserFor(data.funcID).parse(context, data, lines, new AccountsObject(), TPParameters.getInstance());
        return data;
    }

    public static TPTelegramData parseTelegram(Context context, TelegramResponse response) {
        return parse(context, response);
    }

    public static TPTelegramData parseResponse(Context context, TelegramResponse response) {
        return parse(context, response);
    }

    public static TPTelegramData parseResult(Context context, TelegramResponse response) {
        return parse(context, response);
    }

    /** Parses an answer for its effect on the server's parameters. */
    public static TPTelegramData handle(Context context, TelegramResponse response) {
        return parse(context, response);
    }
}
