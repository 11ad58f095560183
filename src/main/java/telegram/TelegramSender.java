package telegram;

import android.app.Activity;

import app.net.ConnectionListener;
import request.NewsRequest;

/** The news service's request for a video's data (GetVideoInfo), sent when the video is shown. */
public class TelegramSender extends NewsRequest {
    public TelegramSender(Activity activity) {
        super(activity);
    }

    public int requestVideo(String id, ConnectionListener listener) {
        return get("GetVideoInfo?id=" + id, listener);
    }
}
