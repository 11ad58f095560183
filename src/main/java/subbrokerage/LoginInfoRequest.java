/*
 * Asks the sub-brokerage login-information service again and reads its answer: the constructor
 * binds the service to the URL under the setting subbrokerage.logininfo.url, and parse turns the
 * answer bytes into statuses.
 */
package subbrokerage;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-brokerage login information: each market's status again, asked some time after the login.
 */
public class LoginInfoRequest extends SubBrokerageService {

    public LoginInfoRequest(Context context) {
        super(context, "subbrokerage.logininfo.url");
    }

    public static class Builder extends SubBrokerageService.Builder {
    }

    public static class LoginInfoStatus extends SubBrokerageMessage {
        public LoginInfoStatus(String key, String market, String status, String value) {
            super(key, market, status, value, null);
        }
    }

    /**
     * Each record SubBrokerageMessage.records finds becomes one status; a JSON null value stays
     * null, and no push server list is kept.
     */
    public static List<LoginInfoStatus> parse(byte[] data) {
        List<LoginInfoStatus> out = new ArrayList<>();
        for (JSONObject o : SubBrokerageMessage.records(data)) {
            out.add(new LoginInfoStatus(o.optString("key"), o.optString("market"), o.optString("status"), SubBrokerageMessage.text(o, "value")));
        }
        return out;
    }
}
