/*
 * Holds one row of a signal list as Gson decodes it from JSON: the stock's name, code and change
 * percent, plus the numbered columns a1 to a18 and a21 to a33, each kept as the raw string
 * received. The fields are private and each has one getter. Nothing here is computed, checked or
 * converted.
 */
package app.signal;

import com.google.gson.annotations.SerializedName;

/**
 * One stock of a signal list (SignalBase.items): name, code, change percent and the signal's
 * own columns a1..a33, as the quote server sends them; NativeSmartChooseStockTextView shows them
 * by column key.
 */
public class SignalItem {
    /**
     * Gson fills each field from the JSON key in its SerializedName. A key missing from the reply
     * leaves the field null. Every value stays a string, so the reader must parse any numbers.
     */
    @SerializedName("n")
    private String name;
    @SerializedName("c")
    private String code;
    /**
     * The change percent is kept exactly as sent, with no parsing or rounding here.
     */
    @SerializedName("chgp")
    private String changePercent;
    @SerializedName("a1")
    private String a1;
    @SerializedName("a2")
    private String a2;
    @SerializedName("a3")
    private String a3;
    @SerializedName("a4")
    private String a4;
    @SerializedName("a5")
    private String a5;
    @SerializedName("a6")
    private String a6;
    @SerializedName("a7")
    private String a7;
    @SerializedName("a8")
    private String a8;
    @SerializedName("a9")
    private String a9;
    @SerializedName("a10")
    private String a10;
    @SerializedName("a11")
    private String a11;
    @SerializedName("a12")
    private String a12;
    @SerializedName("a13")
    private String a13;
    @SerializedName("a14")
    private String a14;
    @SerializedName("a15")
    private String a15;
    @SerializedName("a16")
    private String a16;
    @SerializedName("a17")
    private String a17;
    @SerializedName("a18")
    private String a18;
    /**
     * The columns jump from a18 to a21. Gson ignores any a19 or a20 keys in the JSON, so they
     * cannot be read from this class.
     */
    @SerializedName("a21")
    private String a21;
    @SerializedName("a22")
    private String a22;
    @SerializedName("a23")
    private String a23;
    @SerializedName("a24")
    private String a24;
    @SerializedName("a25")
    private String a25;
    @SerializedName("a26")
    private String a26;
    @SerializedName("a27")
    private String a27;
    @SerializedName("a28")
    private String a28;
    @SerializedName("a29")
    private String a29;
    @SerializedName("a30")
    private String a30;
    @SerializedName("a31")
    private String a31;
    @SerializedName("a32")
    private String a32;
    @SerializedName("a33")
    private String a33;

    /**
     * The class has no setters, so the values come only from Gson filling the fields by
     * reflection.
     */
    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getChangePercent() {
        return changePercent;
    }

    /**
     * Each column getter returns the raw string, which may be null when the reply did not include
     * that column.
     */
    public String getA1() {
        return a1;
    }

    public String getA2() {
        return a2;
    }

    public String getA3() {
        return a3;
    }

    public String getA4() {
        return a4;
    }

    public String getA5() {
        return a5;
    }

    public String getA6() {
        return a6;
    }

    public String getA7() {
        return a7;
    }

    public String getA8() {
        return a8;
    }

    public String getA9() {
        return a9;
    }

    public String getA10() {
        return a10;
    }

    public String getA11() {
        return a11;
    }

    public String getA12() {
        return a12;
    }

    public String getA13() {
        return a13;
    }

    public String getA14() {
        return a14;
    }

    public String getA15() {
        return a15;
    }

    public String getA16() {
        return a16;
    }

    public String getA17() {
        return a17;
    }

    public String getA18() {
        return a18;
    }

    public String getA21() {
        return a21;
    }

    public String getA22() {
        return a22;
    }

    public String getA23() {
        return a23;
    }

    public String getA24() {
        return a24;
    }

    public String getA25() {
        return a25;
    }

    public String getA26() {
        return a26;
    }

    public String getA27() {
        return a27;
    }

    public String getA28() {
        return a28;
    }

    public String getA29() {
        return a29;
    }

    public String getA30() {
        return a30;
    }

    public String getA31() {
        return a31;
    }

    public String getA32() {
        return a32;
    }

    public String getA33() {
        return a33;
    }
}
