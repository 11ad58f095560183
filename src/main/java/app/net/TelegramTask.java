package app.net;

/**
 * A task that runs one HttpRequest, for HttpDispatcher.
 */
public class TelegramTask extends HttpRequest2 {
    public TelegramTask(HttpRequest request) {
        super(request);
    }
}
