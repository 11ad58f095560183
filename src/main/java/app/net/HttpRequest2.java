package app.net;

/**
 * A task that runs one HttpRequest, for HttpDispatcher.
 */
public class HttpRequest2 implements Runnable {
    public final HttpRequest request;

    public HttpRequest2(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.run();
    }
}
