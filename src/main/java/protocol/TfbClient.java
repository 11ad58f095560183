package protocol;

import app.net.BuySellAbilityFragment;

/**
 * Builds the packets of the MTF ("tfb") server: a classic header (sequence, function code,
 * sub-code) and the request text.
 */
public class TfbClient {
    public static byte[] encode(int code, int subCode, String request, int sequence, byte encrypted, byte compressed) {
        return BuySellAbilityFragment.frame(sequence, code, subCode, BuySellAbilityFragment.toBytes(request));
    }
}
