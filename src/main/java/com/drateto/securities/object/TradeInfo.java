/*
 * Holds one order's values as string entries in the map inherited from NamedValues. Each accessor
 * calls put or get with a fixed key, so what matters is the key, not the method name. Keys with
 * similar names stay separate entries: "password" and "tradePassword", "record" and "tradeRecord",
 * "market" and "marketCode", "side" and "sideName". The two currency fields are plain fields
 * outside the map.
 */
package com.drateto.securities.object;

/**
 * One order (or cancel, change, query) as the order screens fill it in: each value by name.
 * Values read under other names are the same value (quantity = volume = shares, order price =
 * price, order account = account id, product code = product id, stock code = stock id, extra
 * field N = custom field N, ...). Unset values read as "".
 */
public class TradeInfo extends NamedValues {
    /** Currency of the order's prices (odd-lot and order screens name it differently). */
    public String currency = "";
    /**
     * A plain public field that is set and read directly; it is not a map entry, so put and get
     * never see it.
     */
    public String currencyCode = "";
    private static final long serialVersionUID = 1L;

    /**
     * All three account setters (setAccount, setAccountId, setAccountInfo) write "accountId", so
     * the last one called wins; getAccountInfo and getOrderAccount both return that value.
     */
    public void setAccount(String value) {
        put("accountId", value);
    }

    public void setAccountId(String value) {
        put("accountId", value);
    }

    public String getAccountInfo() {
        return get("accountId");
    }

    public void setAccountInfo(String value) {
        put("accountId", value);
    }

    public void setAccountName(String value) {
        put("accountName", value);
    }

    /** The confirmation's account line: a three-letter label, then the account as the page names it. */
    public String getAccountText() {
        // Reads "accountName", not "accountId": with only the account id set, the result is the
        // label alone.
        return "帳號：" + get("accountName");
    }

    public void setAutoPrice(String value) {
        put("autoPrice", value);
    }

    /**
     * No setter in this class writes "brokerId".
     */
    public String getBrokerId() {
        return get("brokerId");
    }

    public void setBuyModeFlag(String value) {
        put("buyModeFlag", value);
    }

    /**
     * Returns the "side" entry that getSide and setSide also use; "sideName" and "sideText" are
     * separate entries.
     */
    public String getBuySell() {
        return get("side");
    }

    /**
     * The key is "cAType" with that casing, which is separate from the "certType" entry written by
     * setCertType.
     */
    public void setCAType(String value) {
        put("cAType", value);
    }

    public void setCaCertSerial(String value) {
        put("caCertSerial", value);
    }

    public void setCaId(String value) {
        put("caId", value);
    }

    public void setCaIssuer(String value) {
        put("caIssuer", value);
    }

    public void setCaSerial(String value) {
        put("caSerial", value);
    }

    public void setCertInfo(String value) {
        put("certInfo", value);
    }

    public void setCertName(String value) {
        put("certName", value);
    }

    public void setCertSerial(String value) {
        put("certSerial", value);
    }

    public void setCertType(String value) {
        put("certType", value);
    }

    /**
     * No setter here writes "condition" or "creditType".
     */
    public String getCondition() {
        return get("condition");
    }

    public void setConfirmChecked(String value) {
        put("confirmChecked", value);
    }

    public String getCreditType() {
        return get("creditType");
    }

    public void setCustomField1(String value) {
        put("customField1", value);
    }

    public void setCustomField10(String value) {
        put("customField10", value);
    }

    public void setCustomField2(String value) {
        put("customField2", value);
    }

    public void setCustomField3(String value) {
        put("customField3", value);
    }

    public void setCustomField4(String value) {
        put("customField4", value);
    }

    public void setCustomField5(String value) {
        put("customField5", value);
    }

    public void setCustomField6(String value) {
        put("customField6", value);
    }

    public void setCustomField7(String value) {
        put("customField7", value);
    }

    public void setCustomField8(String value) {
        put("customField8", value);
    }

    public void setCustomField9(String value) {
        put("customField9", value);
    }

    /**
     * Writes "dayTradeFlag", which getDayTradeFlag reads back; getDayTradeMark and
     * getShortDayTradeMark read their own keys, and no setter here writes those.
     */
    public void setDayTrade(String value) {
        put("dayTradeFlag", value);
    }

    public String getDayTradeFlag() {
        return get("dayTradeFlag");
    }

    public String getDayTradeMark() {
        return get("dayTradeMark");
    }

    /**
     * Each setExtraFieldN writes the matching "customFieldN" key, so calling setExtraField3 and
     * then setCustomField3 keeps only the second value.
     */
    public void setExtraField1(String value) {
        put("customField1", value);
    }

    public void setExtraField10(String value) {
        put("customField10", value);
    }

    public void setExtraField2(String value) {
        put("customField2", value);
    }

    public void setExtraField3(String value) {
        put("customField3", value);
    }

    public void setExtraField4(String value) {
        put("customField4", value);
    }

    public void setExtraField5(String value) {
        put("customField5", value);
    }

    public void setExtraField6(String value) {
        put("customField6", value);
    }

    public void setExtraField7(String value) {
        put("customField7", value);
    }

    public void setExtraField8(String value) {
        put("customField8", value);
    }

    public void setExtraField9(String value) {
        put("customField9", value);
    }

    /**
     * Writes "firstSellChecked"; getFirstSellFlag reads the different key "firstSellFlag", so a
     * value set here is not returned there.
     */
    public void setFirstSellChecked(String value) {
        put("firstSellChecked", value);
    }

    public String getFirstSellFlag() {
        return get("firstSellFlag");
    }

    public String getHighlightText() {
        return get("highlightText");
    }

    public void setInputFlag(String value) {
        put("inputFlag", value);
    }

    public String getItemName() {
        return get("itemName");
    }

    public void setItemName(String value) {
        put("itemName", value);
    }

    /**
     * getLotQuantity and getLotSize both return "lotSize", and setLotSize is the only setter here
     * that writes it.
     */
    public String getLotQuantity() {
        return get("lotSize");
    }

    public String getLotSize() {
        return get("lotSize");
    }

    public void setLotSize(String value) {
        put("lotSize", value);
    }

    /**
     * setMarket and setMarketType share the "market" entry that getMarketType reads; "marketCode"
     * is stored separately.
     */
    public void setMarket(String value) {
        put("market", value);
    }

    public String getMarketCode() {
        return get("marketCode");
    }

    public void setMarketCode(String value) {
        put("marketCode", value);
    }

    public String getMarketType() {
        return get("market");
    }

    public void setMarketType(String value) {
        put("market", value);
    }

    /**
     * No setter here writes "matchFlag".
     */
    public String getMatchFlag() {
        return get("matchFlag");
    }

    public String getMonth() {
        return get("month");
    }

    public void setMonth(String value) {
        put("month", value);
    }

    public void setNote(String value) {
        put("note", value);
    }

    public String getOrderAccount() {
        return get("accountId");
    }

    /**
     * Order price and plain price share the "price" entry, so setOrderPrice followed by setPrice
     * keeps the second value; priceText, priceMember and priceDenominator are separate keys.
     */
    public void setOrderPrice(String value) {
        put("price", value);
    }

    public void setOrderQuantity(String value) {
        put("volume", value);
    }

    public String getOrderType() {
        return get("orderType");
    }

    /**
     * Stores the order type under "orderType", which getOrderType reads.
     */
    public void setOrderTypeName(String value) {
        put("orderType", value);
    }

    /**
     * Returns the "tradeCategoryText" entry written by setTradeCategoryText, not the "orderType"
     * entry that setOrderTypeName fills.
     */
    public String getOrderTypeText() {
        return get("tradeCategoryText");
    }

    public void setOriginalVolume(String value) {
        put("originalVolume", value);
    }

    public void setPassword(String value) {
        put("password", value);
    }

    public void setPayloadText(String value) {
        put("payloadText", value);
    }

    public void setPositionType(String value) {
        put("positionType", value);
    }

    public String getPrice() {
        return get("price");
    }

    public void setPrice(String value) {
        put("price", value);
    }

    public String getPriceDenominator() {
        return get("priceDenominator");
    }

    public void setPriceDenominator(String value) {
        put("priceDenominator", value);
    }

    public void setPriceFlag(String value) {
        put("priceFlag", value);
    }

    public String getPriceMember() {
        return get("priceMember");
    }

    public void setPriceMember(String value) {
        put("priceMember", value);
    }

    public String getPriceText() {
        return get("priceText");
    }

    public void setPriceText(String value) {
        put("priceText", value);
    }

    /**
     * Product code and product id share "productId"; getProductName instead returns "stockName",
     * the value setStockName writes.
     */
    public void setProductCode(String value) {
        put("productId", value);
    }

    public String getProductId() {
        return get("productId");
    }

    public String getProductName() {
        return get("stockName");
    }

    public String getQuantity() {
        return get("volume");
    }

    /**
     * No setter here writes "recommendBroker".
     */
    public String getRecommendBroker() {
        return get("recommendBroker");
    }

    public void setRecord(String value) {
        put("record", value);
    }

    /**
     * setSecCode, setStockCode and setStockId all write "stockId", and getStockId reads that value
     * back.
     */
    public void setSecCode(String value) {
        put("stockId", value);
    }

    public void setSession(String value) {
        put("session", value);
    }

    /**
     * "sessionType" is a separate entry from the "session" written by setSession.
     */
    public void setSessionType(String value) {
        put("sessionType", value);
    }

    /**
     * Reads the same "volume" entry that setOrderQuantity, setShares and setVolume write.
     */
    public String getShareQuantity() {
        return get("volume");
    }

    public String getShares() {
        return get("volume");
    }

    public void setShares(String value) {
        put("volume", value);
    }

    public String getShortDayTradeMark() {
        return get("shortDayTradeMark");
    }

    public String getSide() {
        return get("side");
    }

    public void setSide(String value) {
        put("side", value);
    }

    public String getSideName() {
        return get("sideName");
    }

    public void setSideName(String value) {
        put("sideName", value);
    }

    public void setSideText(String value) {
        put("sideText", value);
    }

    public void setSignData(String value) {
        put("signData", value);
    }

    public void setSignSource(String value) {
        put("signSource", value);
    }

    public String getSignature() {
        return get("signature");
    }

    public void setSignature(String value) {
        put("signature", value);
    }

    public void setStockCode(String value) {
        put("stockId", value);
    }

    public String getStockId() {
        return get("stockId");
    }

    public void setStockId(String value) {
        put("stockId", value);
    }

    public String getStockName() {
        return get("stockName");
    }

    public void setStockName(String value) {
        put("stockName", value);
    }

    public void setStockType(String value) {
        put("stockType", value);
    }

    public void setTimeInForce(String value) {
        put("timeInForce", value);
    }

    /**
     * The touch price follows the same layout as the order price but with its own three keys
     * (touchPrice, touchPriceMember, touchPriceDenominator), so setting them never changes the
     * order price entries.
     */
    public String getTouchPrice() {
        return get("touchPrice");
    }

    public void setTouchPrice(String value) {
        put("touchPrice", value);
    }

    public String getTouchPriceDenominator() {
        return get("touchPriceDenominator");
    }

    public void setTouchPriceDenominator(String value) {
        put("touchPriceDenominator", value);
    }

    public String getTouchPriceMember() {
        return get("touchPriceMember");
    }

    public void setTouchPriceMember(String value) {
        put("touchPriceMember", value);
    }

    /**
     * "tradeCategory" and "tradeCategoryText" are two separate entries; setting one leaves the
     * other as it was.
     */
    public void setTradeCategory(String value) {
        put("tradeCategory", value);
    }

    public void setTradeCategoryText(String value) {
        put("tradeCategoryText", value);
    }

    public void setTradeClass(String value) {
        put("tradeClass", value);
    }

    /**
     * Stored under "tradePassword", separate from the "password" entry that setPassword writes.
     */
    public void setTradePassword(String value) {
        put("tradePassword", value);
    }

    /**
     * "tradeRecord" is a separate entry from the "record" written by setRecord.
     */
    public void setTradeRecord(String value) {
        put("tradeRecord", value);
    }

    /**
     * No setter here writes "tradeType" or "tradeUnit".
     */
    public String getTradeType() {
        return get("tradeType");
    }

    public String getTradeUnit() {
        return get("tradeUnit");
    }

    public void setUniqueCertSerial(String value) {
        put("uniqueCertSerial", value);
    }

    public void setUnit(String value) {
        put("unit", value);
    }

    public void setUserValue(String value) {
        put("userValue", value);
    }

    /**
     * Returns the same "volume" entry as getQuantity, getShares and getShareQuantity.
     */
    public String getVolume() {
        return get("volume");
    }

    /**
     * Overwrites whatever setShares or setOrderQuantity stored last, because all three write
     * "volume".
     */
    public void setVolume(String value) {
        put("volume", value);
    }
}
