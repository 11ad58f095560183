package net;

import app.net.HttpRequest;

/** Runs one HTTP request on the calling thread; its listener gets the record or the error. */
public class HttpExecutor implements Runnable {
    private final HttpRequest request;

    public HttpExecutor(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.run();
    }
}
