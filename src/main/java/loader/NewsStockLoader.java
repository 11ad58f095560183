/*
 * Asks the news service for the stocks a news id names through the GetNewsStock query and returns
 * whatever get returns.
 */
package loader;

import android.content.Context;

import app.net.ConnectionListener;
import request.NewsRequest;

/** The stocks a news video names (GetNewsStock). */
public class NewsStockLoader extends NewsRequest {
    public NewsStockLoader(Context context) {
        super(context);
    }

    public int query(String id, ConnectionListener listener) {
        return get("GetNewsStock?id=" + id, listener);
    }
}
