package app.request;

import app.net.BuySellAbilityFragment;
import app.net.ConnectionListener;
import app.net.Frame;
import request.RequestTime;

import com.drateto.telegram.publish.PublishTelegram;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the packets of the braum server: a classic header (sequence, function code, sub-code)
 * and the request text.
 */
public class ApiClient {
    public static byte[] encode(int code, int subCode, String request, int sequence, byte encrypted, byte compressed) {
        return BuySellAbilityFragment.frame(sequence, code, subCode, BuySellAbilityFragment.toBytes(request));
    }

    /** The braum function that answers the user's fund list (with the list's serial, fsn). */
    public static final int FUND_LIST = 153;
    /** The sub-code of the braum functions' requests (as the braum login's). */
    private static final int SUB_CODE = 1;

    /** The sub-code a braum request goes with, under the names the callers give it. */
    public static int getDefaultOption() {
        return SUB_CODE;
    }

    public static int getDefaultServer() {
        return SUB_CODE;
    }

    public static int getDefaultConfig() {
        return SUB_CODE;
    }

    /** Sends a braum function (154 saves the user's fund list) with its JSON body; the answer is JSON. */
    public static int send(int code, JSONObject body, int subCode, ConnectionListener listener) {
        Frame.RequestInfo info = new Frame.RequestInfo(code, subCode);
        info.requestLabel = body.toString();
        return PublishTelegram.getInstance().sendBraumRequest(info, listener);
    }

    public static int sendRequest(int code, JSONObject body, int subCode, ConnectionListener listener) {
        return send(code, body, subCode, listener);
    }

    public static int request(int code, JSONObject body, int subCode, ConnectionListener listener) {
        return send(code, body, subCode, listener);
    }

    /** Asks for the user's fund list, telling the serial (fsn) of the copy the app holds. */
    public static int request(String fsn, ConnectionListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("fsn", fsn);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return send(FUND_LIST, body, SUB_CODE, listener);
    }

    /** The request text of the braum login: the time its signature was made with (as for tfb). */
    public static String sign(String time) {
        return RequestTime.create(time);
    }
}
