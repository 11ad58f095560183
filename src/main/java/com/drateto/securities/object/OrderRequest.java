package com.drateto.securities.object;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A foreign futures order request as it is signed and sent: each value by name.
 */
public class OrderRequest implements Serializable {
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

    public void setBranch(String value) {
        put("branch", value);
    }

    public void setCaIssuer(String value) {
        put("caIssuer", value);
    }

    public void setCaSerial(String value) {
        put("caSerial", value);
    }

    public void setCaSubject(String value) {
        put("caSubject", value);
    }

    public void setMarketCode(String value) {
        put("marketCode", value);
    }

    public void setMonth(String value) {
        put("month", value);
    }

    public void setOrderKind(String value) {
        put("orderKind", value);
    }

    public void setPassword(String value) {
        put("password", value);
    }

    public void setPrice(String value) {
        put("price", value);
    }

    public void setPriceDenominator(String value) {
        put("priceDenominator", value);
    }

    public void setPriceMember(String value) {
        put("priceMember", value);
    }

    public void setPriceType(String value) {
        put("priceType", value);
    }

    public void setProductId(String value) {
        put("productId", value);
    }

    public void setSide(String value) {
        put("side", value);
    }

    public void setSignature(String value) {
        put("signature", value);
    }

    public void setTime(String value) {
        put("time", value);
    }

    public void setTouchPrice(String value) {
        put("touchPrice", value);
    }

    public void setTouchPriceDenominator(String value) {
        put("touchPriceDenominator", value);
    }

    public void setTouchPriceMember(String value) {
        put("touchPriceMember", value);
    }

    public void setUserId(String value) {
        put("userId", value);
    }
}
