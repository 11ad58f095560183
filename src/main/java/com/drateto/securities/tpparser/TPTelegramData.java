package com.drateto.securities.tpparser;

/**
 * One parsed trading telegram: its function id, the result codes of the gateway and of the
 * trading server, the message, and the parsed content (tp: an AccountsObject for account
 * telegrams, or the function's own item). File telegrams carry a file name, version and bytes.
 */
public class TPTelegramData {
    /** The function id the telegram was sent for (for example "W7005"). */
    public String funcID = "";
    /** The function id the answer was parsed as. */
    public String parse_funcID = "";
    /** 0 when the gateway accepted the telegram. */
    public int gatewayCode;
    /** 0 when the trading server accepted the telegram. */
    public int peterCode;
    public String message = "";
    /** The parsed content. */
    public Object tp;

    public String checkCode;
    public String loginGSTKS;
    public String queryState;
    public String signState;
    public String orderVol;
    public String getOtpGUID;
    public boolean isW7008Success;

    // file telegrams
    public String fileName;
    public byte[] version;
    public int fileSize;
    public byte[] data;

    /** Both the gateway and the trading server accepted the telegram. */
    public boolean isSuccess() {
        return gatewayCode == 0 && peterCode == 0;
    }
}
