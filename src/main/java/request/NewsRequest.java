package request;

import android.content.Context;

import com.drateto.telegram.publish.PublishTelegram;

import app.net.ConnectionListener;

/**
 * The news service's queries (GetInitData, Get...NewsList, GetVideoList, click reports, a news
 * item's page data): each is a GET on the RDX query service; the answer is the JSON
 * {"root":{"item":[...]}}. A page after the first carries the last shown item's key as nextid.
 */
public class NewsRequest {
    protected final Context context;

    public NewsRequest(Context context) {
        this.context = context;
    }

    /** A page of count news of one stock (code), after the item lastId (none: the newest). */
    public int requestNews(String count, String code, String lastId, ConnectionListener listener) {
        return get(withNextId("GetStockNewsList?stkids=" + code + "&count=" + count, lastId), listener);
    }

    protected static String withNextId(String query, String nextId) {
        if (nextId == null || nextId.isEmpty()) {
            return query;
        }
        return query + (query.contains("?") ? "&" : "?") + "nextid=" + nextId;
    }

    protected int get(String query, ConnectionListener listener) {
        return PublishTelegram.getInstance().sendGetRequest(query, listener);
    }
}
