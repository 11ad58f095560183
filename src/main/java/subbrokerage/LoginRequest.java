package subbrokerage;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub-brokerage login: tells the service this device's token and ids and gets each market's
 * status with the push server names to register with.
 */
public class LoginRequest extends SubBrokerageService {

    public LoginRequest(Context context) {
        super(context, "subbrokerage.login.url");
    }

    public static class Builder extends SubBrokerageService.Builder {
    }

    public static class LoginStatus extends SubBrokerageMessage {
        public LoginStatus(String key, String market, String status, String value, List<String> list) {
            super(key, market, status, value, list);
        }
    }

    public static List<LoginStatus> parse(byte[] data) {
        List<LoginStatus> out = new ArrayList<>();
        for (JSONObject o : SubBrokerageMessage.records(data)) {
            out.add(new LoginStatus(o.optString("key"), o.optString("market"), o.optString("status"), SubBrokerageMessage.text(o, "value"), SubBrokerageMessage.names(o)));
        }
        return out;
    }
}
