package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * A company's profile: its type groups, its profile lines and its contact lines.
 */
public class ADCompany {
    public ArrayList<ADCompanyTypeQuoteItem> item_type_quote = new ArrayList<ADCompanyTypeQuoteItem>();
    public ArrayList<String> item_company = new ArrayList<String>();
    public ArrayList<String> item_communication = new ArrayList<String>();
}
