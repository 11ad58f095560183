package subbrokerage;

import android.content.Context;

import com.drateto.variable.utility.ConfigLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.net.HttpDispatcher;
import app.net.HttpRequest;
import app.net.ResponseListener;

/**
 * A sub-brokerage login service: the request fields a builder collects are posted as a form to
 * the URL that the app's settings name (urlKey), on a worker thread; the answer goes to the
 * listener (a record for a 2xx answer, else an error).
 */
public abstract class SubBrokerageService {
    private final Context context;
    private final String urlKey;

    SubBrokerageService(Context context, String urlKey) {
        this.context = context;
        this.urlKey = urlKey;
    }

    /** The fields of one request: token, product id, unique id hash, channel and IMEI hash. */
    public static class Builder {
        final Map<String, String> fields = new LinkedHashMap<>();

        public Builder token(String token) {
            return put("token", token);
        }

        public Builder prodId(String prodId) {
            return put("prodId", prodId);
        }

        public Builder uniqueHash(String hash) {
            return put("uniqueHash", hash);
        }

        public Builder channel(String channel) {
            return put("channel", channel);
        }

        public Builder imei(String imei) {
            return put("imei", imei);
        }

        Builder put(String name, String value) {
            fields.put(name, value == null ? "" : value);
            return this;
        }

        String form() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            return sb.toString();
        }
    }

    public void request(Builder builder, ResponseListener listener) {
        String url = ConfigLoader.getConfig(context).getProperty(urlKey, "").trim();
        if (url.isEmpty()) {
            listener.onError(-1, "no " + urlKey + " set");
            return;
        }
        HttpRequest request = new HttpRequest();
        request.url = url;
        request.method = 1;
        request.params = builder.form();
        request.headers = new String[][]{{"Content-Type", "application/x-www-form-urlencoded"}};
        request.listener = listener;
        HttpDispatcher.dispatch(request::run);
    }
}
