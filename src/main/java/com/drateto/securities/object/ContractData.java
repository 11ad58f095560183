package com.drateto.securities.object;

/**
 * The contracts offered in the foreign futures order screen's picker: count entries, each with
 * its code, name, price range id and extra ids. init() sizes the arrays to count.
 */
public class ContractData {
    public int count;
    public String[] codes = new String[0];
    public String[] names = new String[0];
    public String[] rangeIds = new String[0];
    public String[] extras = new String[0];
    /** The names joined for display. */
    public String joinedNames = "";

    /** Makes empty arrays of count entries ("" each). */
    public void init() {
        codes = blank(count);
        names = blank(count);
        rangeIds = blank(count);
        extras = blank(count);
    }

    private static String[] blank(int n) {
        String[] a = new String[Math.max(n, 0)];
        java.util.Arrays.fill(a, "");
        return a;
    }
}
