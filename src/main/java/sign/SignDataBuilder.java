package sign;

import android.util.Base64;

import com.drateto.securities.object.TradeInfo;

import java.nio.charset.StandardCharsets;

/**
 * The text an order's certificate signs, and the plain copy of it the order carries beside the signature
 * (Base64 of its UTF-8 bytes, one line) so the trading server can check the one against the other.
 */
public final class SignDataBuilder {
    private SignDataBuilder() {
    }

    /** The order's raw data is signed as it is; its plain copy goes on the order. */
    public static String build(TradeInfo tradeInfo, String rawData) {
        tradeInfo.setSignSource(buildPlain(rawData));
        return rawData;
    }

    /**
     * From SignRequest.build's pair: [0] the text to sign, [1] the same with vendor, kind and version before it,
     * which is the copy the order carries.
     */
    public static String buildFromArray(TradeInfo tradeInfo, String[] signData) {
        tradeInfo.setSignSource(buildPlain(signData.length > 1 ? signData[1] : signData[0]));
        return signData[0];
    }

    /** The plain copy of an order's data that is sent without a signature. */
    public static String buildPlain(String rawData) {
        return Base64.encodeToString(rawData.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
