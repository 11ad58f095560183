package com.drateto.securities.object;

import org.json.JSONObject;

/**
 * An account telegram answer given as JSON (some products answer account pages this way)
 * instead of an AccountsObject.
 */
public class JSONCollection {
    public final JSONObject json;

    public JSONCollection(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }
}
