package request;

import android.content.Context;

import app.net.ConnectionListener;

/** A page of a video channel, from the channel's URL in the start data. */
public class VideoListRequest extends NewsRequest {
    public VideoListRequest(Context context) {
        super(context);
    }

    public int request(String url, String nextId, ConnectionListener listener) {
        return get(withNextId(url, nextId), listener);
    }
}
