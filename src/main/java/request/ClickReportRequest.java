package request;

import android.content.Context;

import app.net.ConnectionListener;

/** Tells the news service that an item (e.g. CLICKCHICON: a channel icon) was tapped. */
public class ClickReportRequest extends NewsRequest {
    public ClickReportRequest(Context context) {
        super(context);
    }

    public int send(String type, String id, ConnectionListener listener) {
        return get("ClickReport?type=" + type + "&id=" + id, listener);
    }
}
