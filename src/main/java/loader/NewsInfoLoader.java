package loader;

import android.content.Context;

import app.net.ConnectionListener;
import request.NewsRequest;

/** A news article's page data (GetNewsInfo), with the app's query parameters when it has any. */
public class NewsInfoLoader extends NewsRequest {
    public NewsInfoLoader(Context context) {
        super(context);
    }

    public int query(String id, String parameter, ConnectionListener listener) {
        String query = "GetNewsInfo?id=" + id;
        if (parameter != null && !parameter.isEmpty()) {
            query += "&" + parameter;
        }
        return get(query, listener);
    }
}
