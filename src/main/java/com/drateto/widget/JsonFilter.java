/*
 * A predicate that decides whether a given JSONObject passes a filter.
 */
package com.drateto.widget;

import org.json.JSONObject;

public interface JsonFilter
{
    boolean test(JSONObject json);
}
