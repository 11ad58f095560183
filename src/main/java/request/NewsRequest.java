package request;

import android.content.Context;

import com.drateto.telegram.publish.PublishTelegram;

import app.net.ConnectionListener;

/**
 * The news service's queries (GetInitData, Get...NewsList, GetVideoList, click reports): each
 * is a GET on the RDX query service; the answer is the JSON {"root":{"item":[...]}}. A page
 * after the first carries the last shown item's key as nextid.
 */
class NewsRequest {
    protected final Context context;

    NewsRequest(Context context) {
        this.context = context;
    }

    static String withNextId(String query, String nextId) {
        if (nextId == null || nextId.isEmpty()) {
            return query;
        }
        return query + (query.contains("?") ? "&" : "?") + "nextid=" + nextId;
    }

    int get(String query, ConnectionListener listener) {
        return PublishTelegram.getInstance().sendGetRequest(query, listener);
    }
}
