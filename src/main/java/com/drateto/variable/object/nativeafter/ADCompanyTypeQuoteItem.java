package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A concept (type) group of a company: its market, the type names and the codes of their quotes.
 */
public class ADCompanyTypeQuoteItem {
    public String marketName;
    public ArrayList<String> typeNames = new ArrayList<String>();
    public ArrayList<String> typeQuoteCodes = new ArrayList<String>();
}
