package com.drateto.securities.object;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values kept by name, as an order is filled in and signed (OrderData, OrderRequest, OrderSignData, TradeInfo).
 * Unset values read as "".
 */
public abstract class NamedValues implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    /** The values set so far, by name, in the order they were first set. */
    public Map<String, String> getValues() {
        return values;
    }

    public String get(String name) {
        String v = values.get(name);
        return v == null ? "" : v;
    }

    public void put(String name, String value) {
        values.put(name, value);
    }
}
