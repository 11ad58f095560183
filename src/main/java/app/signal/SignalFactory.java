/*
 * Turns a JSON message into the SignalBase subclass chosen by the signal type string, then
 * initialises it with that same type. Fifteen type names are recognised, each mapped to one
 * subclass; any other name returns null without parsing. Each recognised case builds a new Gson
 * and hands it the raw message, so the subclass decides only which class is created, while the
 * annotated fields inherited from SignalBase receive the parsed values.
 */
package app.signal;

import android.content.Context;

import com.google.gson.Gson;

public class SignalFactory {

    static public SignalBase createSignal(Context context, String message, String signalType) {
        SignalBase signal = null;
        // Matching is exact and case-sensitive, as with any Java string switch.
        switch (signalType) {
            case "ADJMBlue":
                signal = new Gson().fromJson(message, MBlueSignal.class);
                break;
            case "ADJRBlue":
                signal = new Gson().fromJson(message, RBlueSignal.class);
                break;
            case "ADJBRebound":
                signal = new Gson().fromJson(message, BReboundSignal.class);
                break;
            case "ADJOBlue":
                signal = new Gson().fromJson(message, OBlueSignal.class);
                break;
            case "ADJAllBlue":
                signal = new Gson().fromJson(message, AllBlueSignal.class);
                break;
            case "ADJLowerNet":
                signal = new Gson().fromJson(message, LowerNetSignal.class);
                break;
            case "ADJNetRank":
                signal = new Gson().fromJson(message, NetRankSignal.class);
                break;
            case "ADJLongBull":
                signal = new Gson().fromJson(message, LongBullSignal.class);
                break;
            case "ADJLongBear":
                signal = new Gson().fromJson(message, LongBearSignal.class);
                break;
            case "ADJShortBull":
                signal = new Gson().fromJson(message, ShortBullSignal.class);
                break;
            case "ADJShortBear":
                signal = new Gson().fromJson(message, ShortBearSignal.class);
                break;
            case "ADJBullBack":
                signal = new Gson().fromJson(message, BullBackSignal.class);
                break;
            case "ADJEpsRank":
                signal = new Gson().fromJson(message, EpsRankSignal.class);
                break;
            case "ADJOStrong":
                signal = new Gson().fromJson(message, OStrongSignal.class);
                break;
            case "ADJRWarn":
                signal = new Gson().fromJson(message, RWarnSignal.class);
                break;
            default:
                return null;
        }
        // signalType is passed on so that init reads the configuration entry named by the same
        // string, for example the key list stored under "ADJMBlue".
        signal.init(context,signalType);

        return signal;
    }

}
