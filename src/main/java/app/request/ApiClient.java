package app.request;

import app.net.BuySellAbilityFragment;
import request.RequestTime;

/**
 * Builds the packets of the braum server: a classic header (sequence, function code, sub-code)
 * and the request text.
 */
public class ApiClient {
    public static byte[] encode(int code, int subCode, String request, int sequence, byte encrypted, byte compressed) {
        return BuySellAbilityFragment.frame(sequence, code, subCode, BuySellAbilityFragment.toBytes(request));
    }

    /** The request text of the braum login: the time its signature was made with (as for tfb). */
    public static String sign(String time) {
        return RequestTime.create(time);
    }
}
