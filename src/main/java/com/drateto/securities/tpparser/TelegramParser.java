package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.TPParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the lines of an accounts telegram into an AccountsObject (handed on as data.tp) and the
 * trading server's parameters. Every line is "KEY=value":
 * <ul>
 * <li>RC=gateway code,server code: the result codes (missing: both 0);</li>
 * <li>MSG, ERR, TAG, CMD, DATA, HTML, EXTRA, URL, DETAIL_URL, RESULT, RELOAD, CSS, PROMPT, CONFIRM:
 * the answer's message, error, tag, command, data, html, extra data, web and detail url, order
 * result, reload count, css prefix, prompt and confirm lines ("|" between lines);</li>
 * <li>OTP_GUID: the one-time code sent (getOtpGUID); W7008=Y: the identity check passed (isW7008Success);
 * PWCENTER: the answer as JSON, for the web pages that sent the telegram;</li>
 * <li>USER=id,name,session key: starts a user; ACC=type,broker,branch,account,name,nickname[,Y: orders are signed[,Y: credit trading]]
 * adds an account to the last user (type 0-3 or S, F, G, E: see UserInfo's TYPE_ constants);</li>
 * <li>menu groups (LIST, TLIST, ..., the sub menus SUBn): "name,code;name,code" items of the account menu;
 * COMMAND_code=command: the command of a menu item;</li>
 * <li>TABLE_name=cell,cell;cell,cell: a table;</li>
 * <li>@key=command: a forward, also the command of the "@" code key; PARAM_command=value: an account parameter;</li>
 * <li>any other key: a server parameter (TPParameters) and an item of the answer's map.</li>
 * </ul>
 */
public abstract class TelegramParser {

    /** Parses lines into accounts and params, and hands accounts on as data.tp. */
    public void parse(Context context, TPTelegramData data, String[] lines, AccountsObject accounts, TPParameters params) {
        UserInfo user = null;
        AccountMenuHelper menu = accounts.getMenuHelper();
        data.parse_funcID = data.funcID;
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1);
            if (AccountMenuHelper.isMenuListKey(line) || key.matches("SUB[0-9]+")) {
                menu.parseMenuLine(line);
            } else if (key.startsWith("COMMAND_")) {
                menu.updateItemCommand(key.substring("COMMAND_".length()), value);
            } else if (key.startsWith("TABLE_")) {
                accounts.putTable(key.substring("TABLE_".length()), table(value));
            } else if (key.startsWith("@")) {
                accounts.getForwardMap().put(key, value);
                accounts.getCommandMap().put(key, value);
            } else if (key.startsWith("PARAM_")) {
                accounts.getParamMap().put(key.substring("PARAM_".length()), value);
            } else if (key.equals("USER")) {
                String[] f = value.split(",", -1);
                user = new UserInfo(f[0], f.length > 1 ? f[1] : "");
                if (f.length > 2) {
                    user.setSessionKey(f[2]);
                }
                user.setLoggedIn(true);
                accounts.addUser(user);
            } else if (key.equals("ACC") && user != null) {
                String[] f = value.split(",", -1);
                if (f.length >= 4) {
                    UserDetailInfo detail = new UserDetailInfo(accountType(f[0]), f[1], f[2], f[3], f.length > 4 ? f[4] : "");
                    detail.setUserId(user.getUserId());
                    detail.setMarketType(f[0]);
                    if (f.length > 5) {
                        detail.setNickname(f[5]);
                    }
                    if (f.length > 6) {
                        detail.setSignRequired("Y".equals(f[6]));
                    }
                    if (f.length > 7) {
                        detail.setCreditEnabled("Y".equals(f[7]));
                    }
                    user.addAccount(detail);
                }
            } else if (!header(data, accounts, key, value)) {
                params.put(key, value);
                accounts.put(key, value);
                accounts.getCommandMap().put(key, value);
            }
        }
        data.tp = accounts;
    }

    private boolean header(TPTelegramData data, AccountsObject a, String key, String value) {
        switch (key) {
            case "RC": {
                String[] f = value.split(",");
                data.gatewayCode = toInt(f[0]);
                data.peterCode = f.length > 1 ? toInt(f[1]) : 0;
                return true;
            }
            case "MSG":
                a.setMessage(value);
                data.message = value;
                return true;
            case "ERR":
                a.setErrorMessage(value);
                return true;
            case "TAG":
                a.setTag(value);
                return true;
            case "CMD":
                a.setCommand(value);
                return true;
            case "DATA":
                a.setData(value);
                return true;
            case "HTML":
                a.setHtmlData(value);
                return true;
            case "EXTRA":
                a.setExtraData(value);
                return true;
            case "URL":
                a.setWebUrl(value);
                return true;
            case "DETAIL_URL":
                a.setDetailUrl(value);
                return true;
            case "RESULT":
                a.setOrderResult(value);
                return true;
            case "RELOAD":
                a.setReloadCount(value);
                return true;
            case "CSS":
                a.setCssPrefix(value);
                return true;
            case "STATE":
                // the state a query asks for (the cost method of D0012: 0 deducting dividends, 1 not, 2 first in first out)
                data.queryState = value;
                return true;
            case "SIGN_STATE":
                // the loan agreements' state a sign state query (SIGN_STATE) answers: 0 signed, 1 and 2 not yet
                data.signState = value;
                return true;
            case "ORDER_VOL":
                // the volume a volume query (VOLUME_QUERY) answers
                data.orderVol = value;
                return true;
            case "PROMPT":
                a.setPromptLines(value.split("\\|"));
                return true;
            case "CONFIRM":
                a.setConfirmMessages(value.split("\\|"));
                return true;
            case "OTP_GUID":
                data.getOtpGUID = value;
                return true;
            case "PWCENTER":
                a.PWCENTER = value;
                return true;
            case "W7008":
                data.isW7008Success = "Y".equals(value);
                return true;
            default:
                return false;
        }
    }

    /** An account type given as a number, or as S / F / G / E (stock, futures, foreign stock, foreign futures). */
    static int accountType(String s) {
        String t = s.trim().toUpperCase();
        if (t.startsWith("S")) {
            return UserInfo.TYPE_STOCK;
        }
        if (t.startsWith("F")) {
            return UserInfo.TYPE_FUTURES;
        }
        if (t.startsWith("G")) {
            return UserInfo.TYPE_OVERSEAS;
        }
        if (t.startsWith("E")) {
            return UserInfo.TYPE_OVERSEAS_FUTURES;
        }
        return toInt(t);
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String[][] table(String value) {
        List<String[]> rows = new ArrayList<String[]>();
        for (String row : value.split(";")) {
            if (row.length() > 0) {
                rows.add(row.split(",", -1));
            }
        }
        return rows.toArray(new String[0][]);
    }
}
