package com.drateto.securities.object;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A stock order as signed for the certificate: each value by name, numbers kept as text
 * (price type and side are the codes of their characters, for example 66 for 'B').
 */
public class OrderData implements Serializable {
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

    public void setAccountNo(String value) {
        put("accountNo", value);
    }

    public void setBranchName(String value) {
        put("branchName", value);
    }

    public void setBrokerId(String value) {
        put("brokerId", value);
    }

    public void setDefaultCode(String value) {
        put("defaultCode", value);
    }

    public void setEconomyCode(String value) {
        put("economyCode", value);
    }

    public void setMarket(String value) {
        put("market", value);
    }

    public void setOrderAccount(String value) {
        put("orderAccount", value);
    }

    public void setOrderCondition(int value) {
        put("orderCondition", String.valueOf(value));
    }

    public void setOrderCount(int value) {
        put("orderCount", String.valueOf(value));
    }

    public void setPrice(String value) {
        put("price", value);
    }

    public void setPriceType(int value) {
        put("priceType", String.valueOf(value));
    }

    public void setQuantity(int value) {
        put("quantity", String.valueOf(value));
    }

    public void setRemark(String value) {
        put("remark", value);
    }

    public void setSide(int value) {
        put("side", String.valueOf(value));
    }

    public void setSignRequired(boolean value) {
        put("signRequired", value ? "Y" : "N");
    }

    public void setStockId(String value) {
        put("stockId", value);
    }

    public void setTime(String value) {
        put("time", value);
    }

    public void setUnit(String value) {
        put("unit", value);
    }

    public void setUserId(String value) {
        put("userId", value);
    }

    public void setUserName(String value) {
        put("userName", value);
    }
}
