/*
 * Stores each order value under a fixed name in the inherited ordered map, so getValues lists them
 * in the order the setters were first called, and calling a setter again replaces the value
 * without moving it. Numeric setters store decimal text: setQuantity(1000) stores "1000".
 */
package com.drateto.securities.object;

/**
 * A stock order as signed for the certificate: each value by name, numbers kept as text
 * (price type and side are the codes of their characters, for example 66 for 'B').
 */
public class OrderData extends NamedValues {
    private static final long serialVersionUID = 1L;

    /**
     * String setters store the value as given; a null goes into the map, and get then returns ""
     * for that name.
     */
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

    /**
     * The int is kept as its decimal digits with no range check, so -1 is stored as "-1".
     */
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

    /**
     * Stored as "Y" or "N" rather than "true" or "false"; an unset flag reads back as "" from get.
     */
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
