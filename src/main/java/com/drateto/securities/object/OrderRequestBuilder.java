/*
 * Turns a function code and name/value pairs into newline-separated telegram text. Every telegram
 * here passes through telegram, which puts FUN first and MEMBER, taken from the static memberId,
 * last, so initMemberId must run before building or MEMBER goes out empty. Builders that take a
 * UserInfo, TradeInfo or UserDetailInfo read fields from it and send "" for each of them when the
 * object is null. buildFoOrder and buildOddLotOrder reuse build's order text and swap only the
 * function code, while build(Context, ...) hands the shared static request to
 * SignRequest.buildSign instead of making a telegram. All state here is static and shared by every
 * caller.
 */
package com.drateto.securities.object;

import android.content.Context;

import java.util.Map;

/**
 * Builds the request telegrams sent to the trading server (through PublishTelegram, to
 * "TP_SERVER"). A request is "KEY=value" lines: FUN (the function) first, then the request's
 * fields in order, MEMBER (the member id given by initMemberId) last; an order also carries STK,
 * BS, PRICE and QTY. Null values are sent as "".
 * Values must not hold line breaks.
 */
public class OrderRequestBuilder {
    /** The foreign futures order that build(Context, ...) signs next. */
    public static OrderRequest request;

    /**
     * telegram reads this on every call, so a change affects only telegrams built afterwards; it
     * starts as "".
     */
    private static String memberId = "";

    /**
     * A null id is stored as "" so the MEMBER line never reads "null".
     */
    public static void initMemberId(String id) {
        memberId = id == null ? "" : id;
    }

    /** "FUN=func" then each name=value pair of fields (name, value, name, value, ...). */
    static String telegram(String func, Object... fields) {
        // Example: telegram("X", "A", 1, "B", null) with member id "m" gives
        // "FUN=X\nA=1\nB=\nMEMBER=m"; values that are not strings are written through their
        // toString.
        StringBuilder sb = new StringBuilder("FUN=").append(func);
        // Fields are read two at a time, so an odd last element (a name with no value) is dropped.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            sb.append('\n').append(fields[i]).append('=').append(fields[i + 1] == null ? "" : fields[i + 1]);
        }
        // MEMBER is always the last line, and build relies on that to insert the trade's values
        // just before it.
        return sb.append("\nMEMBER=").append(memberId).toString();
    }

    /**
     * Only the user id is taken from the UserInfo here; a null user gives "".
     */
    private static String userFields(UserInfo user) {
        return user == null ? "" : user.getUserId();
    }

    // ---- login ----

    public static String buildLogin(Object userId, Object branchId, Object loginId, Object password, Object extraCode,
                                    Object loginHistory, Object loginUid, Object tradeType, Object deviceUuid, Object imei,
                                    Object timeMargin, Object productId, Object reserve1, Object reserve2, Object groupName) {
        // The fifteen values go out in parameter order, each under its short name, for example
        // deviceUuid as SN and loginUid as UID.
        return telegram("LOGIN", "ID", userId, "BID", branchId, "LOGIN_ID", loginId, "PWD", password, "EXTRA", extraCode,
                "HISTORY", loginHistory, "UID", loginUid, "TRADE_TYPE", tradeType, "SN", deviceUuid, "IMEI", imei,
                "TIME_MARGIN", timeMargin, "PROD_ID", productId, "R1", reserve1, "R2", reserve2, "GROUP", groupName);
    }

    public static String buildLoginWithAcType(Object userId, Object branchId, Object loginId, Object password,
                                              Object extraCode, Object loginHistory, Object loginUid, Object tradeType,
                                              Object deviceUuid, Object imei, Object timeMargin, Object productId,
                                              Object reserve1, Object reserve2, Object groupName, Object accountType) {
        // Same fields in the same order as buildLogin, with AC_TYPE added after GROUP.
        return telegram("LOGIN", "ID", userId, "BID", branchId, "LOGIN_ID", loginId, "PWD", password, "EXTRA", extraCode,
                "HISTORY", loginHistory, "UID", loginUid, "TRADE_TYPE", tradeType, "SN", deviceUuid, "IMEI", imei,
                "TIME_MARGIN", timeMargin, "PROD_ID", productId, "R1", reserve1, "R2", reserve2, "GROUP", groupName,
                "AC_TYPE", accountType);
    }

    /** Several ids at once: ids and passwords separated by ";". */
    public static String buildMultiLogin(Object userIds, Object passwords, Object deviceUuid, Object imei,
                                         Object timeMargin, Object productId, Object extraCodes) {
        // The ";"-joined lists go out as single values; nothing here splits them or checks that
        // ids and passwords line up.
        return telegram("LOGIN_MULTI", "ID", userIds, "PWD", passwords, "SN", deviceUuid, "IMEI", imei,
                "TIME_MARGIN", timeMargin, "PROD_ID", productId, "EXTRA", extraCodes);
    }

    /** Login by branch and account: branches, ids and passwords separated by ";". */
    public static String buildBidLogin(Object branchIds, Object userIds, Object passwords, Object deviceUuid,
                                       Object imei, Object timeMargin, Object productId) {
        // BID comes before ID here, unlike in the LOGIN telegrams.
        return telegram("LOGIN_BID", "BID", branchIds, "ID", userIds, "PWD", passwords, "SN", deviceUuid, "IMEI", imei,
                "TIME_MARGIN", timeMargin, "PROD_ID", productId);
    }

    public static String buildRequest(Object userId, Object branchId, Object loginId, Object password,
                                      Object extraCode, Object credential1, Object credential2, Object credential3,
                                      Object uuid, Object appCode, Object timeMargin, Object brokerId, Object wno,
                                      Object zoneId, Object mkey) {
        // Shares the function name LOGIN with buildLogin, so the two differ only in the fields
        // that follow: credentials, APP, BROKER, WNO, ZONE and MKEY replace the history and device
        // fields.
        return telegram("LOGIN", "ID", userId, "BID", branchId, "LOGIN_ID", loginId, "PWD", password, "EXTRA", extraCode,
                "CRED1", credential1, "CRED2", credential2, "CRED3", credential3, "SN", uuid, "APP", appCode,
                "TIME_MARGIN", timeMargin, "BROKER", brokerId, "WNO", wno, "ZONE", zoneId, "MKEY", mkey);
    }

    public static String buildSignedRequest(Object userId, Object branchId, Object loginId, Object password,
                                            Object extraCode, Object credential1, Object credential2, Object credential3,
                                            Object uuid, Object appCode, Object timeMargin, Object brokerId,
                                            Object reserve1, Object reserve2, Object groupCode, Object groupKeys) {
        // Carries the credential LOGIN's fields up to BROKER, then R1, R2, GROUP and GROUP_KEYS
        // under the function LOGIN_SIGNED.
        return telegram("LOGIN_SIGNED", "ID", userId, "BID", branchId, "LOGIN_ID", loginId, "PWD", password,
                "EXTRA", extraCode, "CRED1", credential1, "CRED2", credential2, "CRED3", credential3, "SN", uuid,
                "APP", appCode, "TIME_MARGIN", timeMargin, "BROKER", brokerId, "R1", reserve1, "R2", reserve2,
                "GROUP", groupCode, "GROUP_KEYS", groupKeys);
    }

    /** A query of one account: user, function code and account. */
    public static String buildRequest(Object userId, Object kind, Object branch, Object account, Object password,
                                      Object personalId, Object sessionKey, Object serial, Object appName,
                                      Object timeMargin, Object functionCode, Object data) {
        // functionCode becomes the FUN value through String.valueOf, so "W3007" yields text
        // starting "FUN=W3007\nID=", and a null code gives "FUN=null".
        return telegram(String.valueOf(functionCode), "ID", userId, "KIND", kind, "BRANCH", branch, "ACCOUNT", account,
                "PWD", password, "PID", personalId, "SESSION", sessionKey, "SN", serial, "APP", appName,
                "TIME_MARGIN", timeMargin, "DATA", data);
    }

    /** The certificate login payload to sign. */
    public static String buildPayload(Object deviceToken, Object appCode, long time, Object userId, Object function,
                                      Object key, Object flag, Object brokerId, Object wno, Object reserve1,
                                      Object reserve2, Object caString, Object caBuffer) {
        // time is a long and is boxed when added, so 1234 goes out as TIME=1234; it can never be
        // sent as "".
        return telegram("CA_LOGIN", "TOKEN", deviceToken, "APP", appCode, "TIME", time, "ID", userId,
                "FUNCTION", function, "KEY", key, "FLAG", flag, "BROKER", brokerId, "WNO", wno, "R1", reserve1,
                "R2", reserve2, "CA", caString, "CA_BUF", caBuffer);
    }

    public static String buildAddAccountRequest(Object groupKey, Object productId, Object userId, Object timeMargin,
                                                Object brokerId, Object idNumber, Object account, Object accountType,
                                                Object password, Object reserve, Object loginKey) {
        // GROUP leads this telegram and LOGIN_KEY is its last field before MEMBER.
        return telegram("ADD_ACCOUNT", "GROUP", groupKey, "PROD_ID", productId, "UID", userId,
                "TIME_MARGIN", timeMargin, "BROKER", brokerId, "ID", idNumber, "ACCOUNT", account,
                "AC_TYPE", accountType, "PWD", password, "R1", reserve, "LOGIN_KEY", loginKey);
    }

    // ---- OTP and certificates ----

    public static String buildOtpQuery(Object userId, Object groupKey, Object deviceId, Object timeMargin, Object phone,
                                       Object email, Object function, Object code, Object flag) {
        // The contact fields PHONE and EMAIL go out as given, even when empty.
        return telegram("OTP_QUERY", "ID", userId, "GROUP", groupKey, "DEVICE", deviceId, "TIME_MARGIN", timeMargin,
                "PHONE", phone, "EMAIL", email, "FUNCTION", function, "CODE", code, "FLAG", flag);
    }

    public static String buildOtpRequest(Object userId, Object password, Object groupKey, Object appKey,
                                         Object timeMargin, Object date) {
        // The function code W7008 marks the OTP request; DATE is sent in whatever form the caller
        // passes.
        return telegram("W7008", "ID", userId, "PWD", password, "GROUP", groupKey, "APP_KEY", appKey,
                "TIME_MARGIN", timeMargin, "DATE", date);
    }

    public static String buildSignRequest(Object customerNo, Object branch, Object account, Object branchId,
                                          Object loginKey, Object deviceId, Object imei, Object pageCode, Object language) {
        // branch goes out as BRANCH and branchId as BID, both in the same telegram.
        return telegram("SIGN_QUERY", "CUSTOMER", customerNo, "BRANCH", branch, "ACCOUNT", account, "BID", branchId,
                "LOGIN_KEY", loginKey, "DEVICE", deviceId, "IMEI", imei, "PAGE", pageCode, "LANG", language);
    }

    public static String buildSignStateQuery(UserInfo user, Object deviceId, Object imei, Object timeMargin,
                                             Object branch, Object account, Object customerNo) {
        // ID and SESSION come from the UserInfo (its user id and session key); a null user sends
        // both as "".
        return telegram("SIGN_STATE", "ID", userFields(user), "SESSION", user == null ? "" : user.getSessionKey(),
                "DEVICE", deviceId, "IMEI", imei, "TIME_MARGIN", timeMargin, "BRANCH", branch, "ACCOUNT", account,
                "CUSTOMER", customerNo);
    }

    /** Whether the user's password must be changed (the password state). */
    public static String buildPasswordStateRequest(Object customerNo, Object branch, Object account, Object reserve1,
                                                   Object idNo, Object reserve2, Object reserve3, Object serial,
                                                   Object imei, long timeMargin, Object serverId, Object reserve4,
                                                   Object reserve5, Object customerId, Object data, Object flag1,
                                                   Object flag2) {
        // The seventeen values go out in parameter order; timeMargin is a long, so it is always
        // sent as digits.
        return telegram("PWD_STATE", "CUSTOMER", customerNo, "BRANCH", branch, "ACCOUNT", account, "R1", reserve1,
                "ID", idNo, "R2", reserve2, "R3", reserve3, "SN", serial, "IMEI", imei, "TIME_MARGIN", timeMargin,
                "SERVER", serverId, "R4", reserve4, "R5", reserve5, "CUSTOMER_ID", customerId, "DATA", data,
                "FLAG1", flag1, "FLAG2", flag2);
    }

    public static String buildSignDataRequest(Object customerNo, Object branch, Object account, Object branchId,
                                              Object loginKey, Object deviceId, Object imei, Object pageCode,
                                              Object language, Object reserve, Object uuid, Object data) {
        // Starts with the same nine fields as buildSignRequest, then adds R1, UUID and DATA.
        return telegram("SIGN_DATA", "CUSTOMER", customerNo, "BRANCH", branch, "ACCOUNT", account, "BID", branchId,
                "LOGIN_KEY", loginKey, "DEVICE", deviceId, "IMEI", imei, "PAGE", pageCode, "LANG", language,
                "R1", reserve, "UUID", uuid, "DATA", data);
    }

    // ---- orders ----

    /**
     * Signs the foreign futures order in request: {text to sign, sign data} (see
     * SignRequest.buildSign).
     */
    public static String[] build(Context context, String brokerId, String kind, Object timeMargin) {
        // With no request set, an empty map is signed; otherwise the request's values go in the
        // order they were first set. The request stays in the static field afterwards, so a later
        // call signs it again unless it has been replaced.
        Map<String, String> values = request == null ? new java.util.LinkedHashMap<String, String>() : request.getValues();
        // timeMargin passes through String.valueOf, so a null becomes the text "null".
        return SignRequest.buildSign(brokerId, kind, String.valueOf(timeMargin), values);
    }

    /** An order: the user's current account and every value of the trade. */
    public static String build(UserInfo user, TradeInfo trade, Object groupKey, Object platform, Object version,
                               Object channel) {
        // The fixed fields come first: user, account and session from the UserInfo, then the
        // caller's four values, then STK, BS, PRICE and QTY from the trade, each "" when its
        // object is null.
        StringBuilder sb = new StringBuilder(telegram("ORDER", "ID", userFields(user),
                "BROKER", user == null ? "" : user.getBrokerId(), "BRANCH", user == null ? "" : user.getBranch(),
                "ACCOUNT", user == null ? "" : user.getAccountNo(), "SESSION", user == null ? "" : user.getSessionKey(),
                "GROUP", groupKey, "PLATFORM", platform, "VERSION", version, "CHANNEL", channel,
                "STK", trade == null ? "" : trade.getStockId(), "BS", trade == null ? "" : trade.getSide(),
                "PRICE", trade == null ? "" : trade.getPrice(), "QTY", trade == null ? "" : trade.getVolume()));
        if (trade != null) {
            for (Map.Entry<String, String> e : trade.getValues().entrySet()) {
                // Each value is inserted just before the MEMBER line, which moves down after every
                // insert, so the values keep the map's order: {A=1, B=2} gives
                // "...\nQTY=5\nA=1\nB=2\nMEMBER=m".
                sb.insert(sb.lastIndexOf("\nMEMBER="), "\n" + e.getKey() + "=" + (e.getValue() == null ? "" : e.getValue()));
            }
        }
        return sb.toString();
    }

    /** A futures or option order (W1011, the function the order pages read its answer by): the fields of build. */
    public static String buildFoOrder(UserInfo user, TradeInfo trade, Object groupKey, Object platform, Object version,
                                      Object channel) {
        // "FUN=ORDER" is nine characters, and cutting them keeps build's text from "\nID=" on, so
        // "FUN=ORDER\nID=7..." becomes "FUN=W1011\nID=7...". This depends on build's text always
        // starting with FUN=ORDER.
        return "FUN=W1011" + build(user, trade, groupKey, platform, version, channel).substring("FUN=ORDER".length());
    }

    /** An odd-lot order (W1101, the function OddLotTrade reads its answer by): the fields of build. */
    public static String buildOddLotOrder(UserInfo user, TradeInfo trade, Object groupKey, Object platform, Object version,
                                          Object channel) {
        // The same cut as buildFoOrder, with W1101 in front.
        return "FUN=W1101" + build(user, trade, groupKey, platform, version, channel).substring("FUN=ORDER".length());
    }

    /** A cost explanation log of an account. */
    public static String build(Object userNo, Object branchCode, Object account, Object idNumber, Object userType,
                               Object groupKey, Object appId, Object text, Object clientInfo, Object flag) {
        // Passes its arguments on by position, so idNumber goes out as LOGIN_ID and userType as
        // SESSION.
        return buildCostExplanationLog(userNo, branchCode, account, idNumber, userType, groupKey, appId, text,
                clientInfo, flag);
    }

    public static String buildCostExplanationLog(Object userId, Object branchCode, Object account, Object loginId,
                                                 Object sessionId, Object groupKey, Object appCode, Object text,
                                                 Object clientInfo, Object flag) {
        // text and clientInfo go out as given; per the class rule they must not hold line breaks.
        return telegram("COST_LOG", "ID", userId, "BRANCH", branchCode, "ACCOUNT", account, "LOGIN_ID", loginId,
                "SESSION", sessionId, "GROUP", groupKey, "APP", appCode, "TEXT", text, "CLIENT", clientInfo,
                "FLAG", flag);
    }

    public static String buildWarningQuery(UserInfo user, Object stockCode, Object deviceId, Object productName,
                                           Object language, Object tradeType) {
        // Shares the function WARN with buildStockWarningQuery, but sends DEVICE, PRODUCT, LANG
        // and TRADE_TYPE where that one sends GROUP, APP, CLIENT and PAGE.
        return telegram("WARN", "ID", userFields(user), "ACCOUNT", user == null ? "" : user.getAccountNo(),
                "STOCK", stockCode, "DEVICE", deviceId, "PRODUCT", productName, "LANG", language, "TRADE_TYPE", tradeType);
    }

    public static String buildStockWarningQuery(UserInfo user, Object stockCode, Object groupKey, Object appCode,
                                                Object clientInfo, Object pageCode) {
        return telegram("WARN", "ID", userFields(user), "ACCOUNT", user == null ? "" : user.getAccountNo(),
                "STOCK", stockCode, "GROUP", groupKey, "APP", appCode, "CLIENT", clientInfo, "PAGE", pageCode);
    }

    public static String buildWarnListQuery(UserInfo user, TradeInfo trade, Object groupKey, Object clientInfo,
                                            Object version, Object securityId) {
        // The trade's stock id is its only value sent here; it goes out as STOCK, or "" for a null
        // trade.
        return telegram("WARN_LIST", "ID", userFields(user), "ACCOUNT", user == null ? "" : user.getAccountNo(),
                "STOCK", trade == null ? "" : trade.getStockId(), "GROUP", groupKey, "CLIENT", clientInfo,
                "VERSION", version, "SECURITY", securityId);
    }

    public static String buildStockQuery(UserInfo user, TradeInfo trade, Object groupKey, Object appCode, Object uuid,
                                         Object tradeSource) {
        // tradeSource goes out as SOURCE, after UUID.
        return telegram("STOCK_QUERY", "ID", userFields(user), "ACCOUNT", user == null ? "" : user.getAccountNo(),
                "STOCK", trade == null ? "" : trade.getStockId(), "GROUP", groupKey, "APP", appCode, "UUID", uuid,
                "SOURCE", tradeSource);
    }

    public static String buildMarginQuery(Object brokerId, Object userId, Object branch, Object account,
                                          Object stockCode, Object sessionId, Object loanFlag, Object lendFlag,
                                          Object groupKey, Object ip, Object appCode, Object uuid, Object tradeSource,
                                          Object orderFlag) {
        // lendFlag goes out as SLB and loanFlag as LOAN.
        return telegram("MARGIN_QUERY", "BROKER", brokerId, "ID", userId, "BRANCH", branch, "ACCOUNT", account,
                "STOCK", stockCode, "SESSION", sessionId, "LOAN", loanFlag, "SLB", lendFlag, "GROUP", groupKey,
                "IP", ip, "APP", appCode, "UUID", uuid, "SOURCE", tradeSource, "ORDER_FLAG", orderFlag);
    }

    public static String buildCreditQuery(Object userId, Object accountId, Object branchCode, Object account,
                                          Object stockCode, Object customerId, Object type, Object flag,
                                          Object groupKey, Object accountKey, Object clientInfo, Object version,
                                          Object securityId, Object marginFlag) {
        // accountId and account go out as separate fields, ACCOUNT_ID and ACCOUNT.
        return telegram("CREDIT_QUERY", "ID", userId, "ACCOUNT_ID", accountId, "BRANCH", branchCode,
                "ACCOUNT", account, "STOCK", stockCode, "CUSTOMER", customerId, "TYPE", type, "FLAG", flag,
                "GROUP", groupKey, "ACCOUNT_KEY", accountKey, "CLIENT", clientInfo, "VERSION", version,
                "SECURITY", securityId, "MARGIN", marginFlag);
    }

    /** The volume of a stock the user's current account can sell (the caller's trading info is not sent). */
    public static String buildVolumeQuery(UserInfo user, Object info, Object stockNo, Object groupKey,
                                          Object productId, Object clientVersion) {
        // Only ID and ACCOUNT come from the user; the stock goes out as STOCK from stockNo.
        return telegram("VOLUME_QUERY", "ID", userFields(user), "ACCOUNT", user == null ? "" : user.getAccountNo(), "STOCK", stockNo,
                "GROUP", groupKey, "PROD_ID", productId, "VERSION", clientVersion);
    }

    /** The cost data (credit rates) of an order page's estimate for the stock's market (answered by a W3007 telegram). */
    public static String buildQueryRequest(Object account, Object branch, Object accountType, Object subAccount,
                                           Object marketCode, Object pwdKey, Object volume, Object price,
                                           Object deviceInfo, Object ip, Object productId, Object version,
                                           Object accountCode, Object flag) {
        // volume and price go out as given, with no format check here.
        return telegram("W3007", "ACCOUNT", account, "BRANCH", branch, "AC_TYPE", accountType,
                "SUB_ACCOUNT", subAccount, "MARKET", marketCode, "PWD_KEY", pwdKey, "VOLUME", volume, "PRICE", price,
                "DEVICE", deviceInfo, "IP", ip, "PROD_ID", productId, "VERSION", version, "ACCOUNT_CODE", accountCode,
                "FLAG", flag);
    }

    /** The account balance (answered by a W9600 telegram). */
    public static String buildOverageRequest(Object account, Object branch, Object accountType, Object subAccount,
                                             Object pwdKey, Object deviceInfo, Object ip, Object productId,
                                             Object version, Object accountCode, Object accountId, Object... reserved) {
        // Uses W9600 like buildBankBalanceQuery, but with account fields (ACCOUNT, BRANCH, AC_TYPE
        // and the like) instead of ID, PWD, CENTER and SITE.
        return telegram("W9600", "ACCOUNT", account, "BRANCH", branch, "AC_TYPE", accountType,
                "SUB_ACCOUNT", subAccount, "PWD_KEY", pwdKey, "DEVICE", deviceInfo, "IP", ip, "PROD_ID", productId,
                "VERSION", version, "ACCOUNT_CODE", accountCode, "ACCOUNT_ID", accountId);
    }

    /** The bank balance of an account (answered by a W9600 telegram). */
    public static String buildBankBalanceQuery(Object userId, Object password, Object center, Object site,
                                               Object brokerId, Object groupKey, Object ip, Object appName,
                                               Object version, Object clientCode, Object account, Object... reserved) {
        // The account is the last field sent here, after CLIENT.
        return telegram("W9600", "ID", userId, "PWD", password, "CENTER", center, "SITE", site, "BROKER", brokerId,
                "GROUP", groupKey, "IP", ip, "APP", appName, "VERSION", version, "CLIENT", clientCode,
                "ACCOUNT", account);
    }

    public static String buildQuery(UserDetailInfo account, Object groupKey, Object appCode, Object version) {
        // BROKER, BRANCH and ACCOUNT come from the UserDetailInfo getters, all three "" when it is
        // null.
        return telegram("ACCOUNT_QUERY", "BROKER", account == null ? "" : account.getBrokerId(),
                "BRANCH", account == null ? "" : account.getBranch(), "ACCOUNT", account == null ? "" : account.getAccount(),
                "GROUP", groupKey, "APP", appCode, "VERSION", version);
    }

    /** The deduction (trustee account) setting: query ("D") or update ("U"). */
    public static String sendW9908(Object birthday, Object action, Object trusteeAccount, Object trusteeId, Object ip,
                                   Object pwInputType, Object genkeyInputMode, Object serial, Object appCode,
                                   Object timeMargin, Object functionCode, Object state) {
        // action ("D" or "U") goes out unchecked, and trusteeAccount is sent as ACCOUNT.
        return telegram("W9908", "BIRTHDAY", birthday, "ACTION", action, "ACCOUNT", trusteeAccount,
                "TRUSTEE", trusteeId, "IP", ip, "PW_INPUT", pwInputType, "GENKEY_INPUT", genkeyInputMode, "SN", serial,
                "APP", appCode, "TIME_MARGIN", timeMargin, "FUNCTION", functionCode, "STATE", state);
    }

    // ---- other services ----

    public static String buildW9000(Object userId, Object brokerId, Object account, Object personalId, Object sessionId,
                                    Object groupKey, Object version, Object value, Object deviceId, Object reserve,
                                    Object key) {
        // value goes out as VALUE and key as KEY, the last field before MEMBER.
        return telegram("W9000", "ID", userId, "BROKER", brokerId, "ACCOUNT", account, "PID", personalId,
                "SESSION", sessionId, "GROUP", groupKey, "VERSION", version, "VALUE", value, "DEVICE", deviceId,
                "R1", reserve, "KEY", key);
    }

    public static String buildUrlReport(Object userId, Object brokerId, Object accountId, Object userName,
                                        Object userKey, Object version, Object productCode, Object url,
                                        Object timestamp) {
        // The url and timestamp go out as given, as URL and TIME.
        return telegram("URL_REPORT", "ID", userId, "BROKER", brokerId, "ACCOUNT", accountId, "NAME", userName,
                "KEY", userKey, "VERSION", version, "PRODUCT", productCode, "URL", url, "TIME", timestamp);
    }

    public static String buildSmartServiceTokenRequest(UserInfo user, Object groupKey, Object version,
                                                       Object timestamp) {
        // SESSION here comes from getSessionId, whereas buildSignStateQuery and build read
        // getSessionKey.
        return telegram("SMART_TOKEN", "ID", userFields(user), "SESSION", user == null ? "" : user.getSessionId(),
                "GROUP", groupKey, "VERSION", version, "TIME", timestamp);
    }

    public static String buildSmartServiceLoginRequest(Object userId, Object branchId, Object accountId, Object name,
                                                       Object sessionId, Object groupKey, Object version, Object intent,
                                                       Object timestamp) {
        // intent goes out as INTENT, just before TIME.
        return telegram("SMART_LOGIN", "ID", userId, "BRANCH", branchId, "ACCOUNT", accountId, "NAME", name,
                "SESSION", sessionId, "GROUP", groupKey, "VERSION", version, "INTENT", intent, "TIME", timestamp);
    }

    public static String buildFinanceSync(Object userId, Object direction, Object brokerId, Object branchId,
                                          Object sessionKey, Object customerId, Object accountType, Object branchCode,
                                          Object deviceInfo, Object version, Object productCode) {
        // branchId goes out as BRANCH and branchCode as BRANCH_CODE, two separate fields.
        return telegram("FINANCE_SYNC", "ID", userId, "DIRECTION", direction, "BROKER", brokerId, "BRANCH", branchId,
                "SESSION", sessionKey, "CUSTOMER", customerId, "AC_TYPE", accountType, "BRANCH_CODE", branchCode,
                "DEVICE", deviceInfo, "VERSION", version, "PRODUCT", productCode);
    }
}
