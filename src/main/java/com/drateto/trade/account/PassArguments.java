/*
 * Carries one of two answer forms: each public constructor fills one form and leaves the other
 * null. toBundle writes the answer, the parameter and every AccountVariable field under fixed
 * keys. fromBundle reads the same keys back and picks the JSON form whenever a "json" string is
 * present. The keys must stay matched between the two methods.
 */
package com.drateto.trade.account;

import android.os.Bundle;

import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.JSONCollection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an account query hands the account detail page (AccountsDetail): the answer (an
 * AccountsObject, or JSON for products that answer that way), the session values it was sent with,
 * and the page's parameter, packed into the "args" bundle of the page's arguments.
 */
public class PassArguments {
    public final AccountsObject accounts;
    public final JSONCollection json;
    public final AccountVariable variable;
    public final AccountsDetail.Parameter parameter;

    public PassArguments(AccountsObject accounts, AccountVariable variable, AccountsDetail.Parameter parameter) {
        this(accounts, null, variable, parameter);
    }

    public PassArguments(JSONCollection json, AccountVariable variable, AccountsDetail.Parameter parameter) {
        this(null, json, variable, parameter);
    }

    private PassArguments(AccountsObject accounts, JSONCollection json, AccountVariable variable,
                          AccountsDetail.Parameter parameter) {
        this.accounts = accounts;
        this.json = json;
        // A null variable is replaced by a default AccountVariable, so toBundle can read its
        // fields without null checks.
        this.variable = variable == null ? new AccountVariable() : variable;
        this.parameter = parameter;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Written even when it is null in the JSON form; fromBundle reads it only when no "json"
        // key exists.
        bundle.putSerializable("accounts", accounts);
        if (json != null) {
            // The JSON is stored as text and parsed again in fromBundle.
            bundle.putString("json", json.json.toString());
        }
        bundle.putSerializable("parameter", parameter);
        bundle.putString("productId", variable.productId);
        bundle.putString("userId", variable.userId);
        bundle.putString("deviceId", variable.deviceId);
        bundle.putLong("timeMargin", variable.timeMargin);
        bundle.putString("imei", variable.imei);
        bundle.putString("pushToken", variable.pushToken);
        bundle.putString("accountId", variable.accountId);
        bundle.putBoolean("isLogin", variable.isLogin);
        return bundle;
    }

    public static PassArguments fromBundle(Bundle bundle) {
        // For absent keys, Bundle returns null strings, 0 for getLong and false for getBoolean.
        AccountVariable variable = new AccountVariable(bundle.getString("productId"), bundle.getString("userId"),
                bundle.getString("deviceId"), bundle.getLong("timeMargin"), bundle.getString("imei"),
                bundle.getString("pushToken"), bundle.getString("accountId"), bundle.getBoolean("isLogin"));
        AccountsDetail.Parameter parameter = (AccountsDetail.Parameter) bundle.getSerializable("parameter");
        String jsonText = bundle.getString("json");
        // The JSON text alone decides the form, so a bundle built from the JSON constructor always
        // comes back in the JSON form.
        if (jsonText != null) {
            try {
                return new PassArguments(new JSONCollection(new JSONObject(jsonText)), variable, parameter);
            } catch (JSONException e) {
                // Text that does not parse yields a JSONCollection over null instead of throwing,
                // so the result keeps the JSON form.
                return new PassArguments(new JSONCollection(null), variable, parameter);
            }
        }
        // If the "accounts" key holds null, the accounts form comes back with null accounts.
        return new PassArguments((AccountsObject) bundle.getSerializable("accounts"), variable, parameter);
    }
}
