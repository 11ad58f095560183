package request;

import android.content.Context;

import app.net.ConnectionListener;

/** A page of news: one stock's (requestStock) or a category's or channel's URL from the start data. */
public class NewsListRequest extends NewsRequest {
    public NewsListRequest(Context context) {
        super(context);
    }

    public int requestStock(String code, String nextId, ConnectionListener listener) {
        return get(withNextId("GetStockNewsList?stkids=" + code, nextId), listener);
    }

    public int request(String url, String nextId, ConnectionListener listener) {
        return get(withNextId(url, nextId), listener);
    }
}
