package com.drateto.variable;

/**
 * The connection (telecom charge) option the user picked on the charge screen. The order of the
 * constants is the order of the options there (index 0, 1, 2), which is also the value stored under
 * the "charge" preference and the client's charge type code.
 */
public enum TelecomCharge {
    INTERNET(0), CHT_INTERNET(1), FET_INTERNET(2);

    private final int code;

    TelecomCharge(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The option for a charge type code; unknown codes fall back to plain internet. */
    public static TelecomCharge fromCode(int code) {
        for (TelecomCharge charge : values()) {
            if (charge.code == code) {
                return charge;
            }
        }
        return INTERNET;
    }

    /** The option at a spinner position; positions out of range fall back to plain internet. */
    public static TelecomCharge fromIndex(int index) {
        TelecomCharge[] all = values();
        return index >= 0 && index < all.length ? all[index] : INTERNET;
    }
}
