/*
 * Holds a foreign futures order's values as text under fixed names in the inherited ordered map,
 * and no setter converts or checks its value. The order in which the setters are first called is
 * the order in which getValues, and so OrderRequestBuilder.build(Context, ...), hands the values
 * to SignRequest.buildSign.
 */
package com.drateto.securities.object;

/**
 * A foreign futures order request as it is signed and sent: each value by name.
 */
public class OrderRequest extends NamedValues {
    private static final long serialVersionUID = 1L;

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

    /**
     * The password sits in the same map as every other value, so getValues returns it and
     * buildSign receives it.
     */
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

    /**
     * The signature is just another value in the map, so if it is set before build(Context, ...)
     * runs it is among the values passed along.
     */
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
