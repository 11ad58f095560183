/*
 * Collects a stock order's fields under fixed names for signing; SignRequest.build reads them back
 * through getValues() when the object is SignRequest.current and joins them into "name=value"
 * text, so the names used here become the keys of the signed text. Numeric and flag setters turn
 * their argument into text before storing it.
 */
package com.drateto.securities.object;

/**
 * A stock order as it is signed with the user's certificate: each value by name, numbers kept
 * as text (buy/sell, trade kind and price type are the codes of their characters).
 */
public class OrderSignData extends NamedValues {
    private static final long serialVersionUID = 1L;

    public void setBranchCode(String value) {
        put("branchCode", value);
    }

    public void setBrokerId(String value) {
        put("brokerId", value);
    }

    /**
     * The int is stored as its decimal text: 66 is kept as "66", not as the character it codes.
     */
    public void setBuySell(int value) {
        put("buySell", String.valueOf(value));
    }

    public void setCertId(String value) {
        put("certId", value);
    }

    public void setCertSerial(String value) {
        put("certSerial", value);
    }

    public void setCertType(String value) {
        put("certType", value);
    }

    public void setId(String value) {
        put("id", value);
    }

    public void setIdNumber(String value) {
        put("idNumber", value);
    }

    /**
     * The only getter: it returns what setMarketType last stored under "marketType".
     */
    public String getMarketType() {
        return get("marketType");
    }

    public void setMarketType(String value) {
        put("marketType", value);
    }

    public void setMatchFlag(String value) {
        put("matchFlag", value);
    }

    public void setOrderTime(String value) {
        put("orderTime", value);
    }

    public void setPrice(String value) {
        put("price", value);
    }

    public void setPriceType(int value) {
        put("priceType", String.valueOf(value));
    }

    public void setProductType(int value) {
        put("productType", String.valueOf(value));
    }

    /**
     * No range check: zero or a negative count is stored as its text, e.g. -5 as "-5".
     */
    public void setQuantity(int value) {
        put("quantity", String.valueOf(value));
    }

    /**
     * true is stored as "Y" and false as "N", so this name only ever holds one of those two
     * through this setter.
     */
    public void setSignRequired(boolean value) {
        put("signRequired", value ? "Y" : "N");
    }

    public void setStockId(String value) {
        put("stockId", value);
    }

    public void setTradeKind(int value) {
        put("tradeKind", String.valueOf(value));
    }

    public void setTradeUnit(String value) {
        put("tradeUnit", value);
    }

    public void setUserName(String value) {
        put("userName", value);
    }
}
