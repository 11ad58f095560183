package request;

import app.request.RequestBuilder;

/** The request texts of the stock data pages (app.request.RequestBuilder) under the name the dealer pages use. */
public class RequestFactory extends RequestBuilder {
    private static RequestFactory instance;

    public static synchronized RequestFactory getInstance() {
        if (instance == null) {
            instance = new RequestFactory();
        }
        return instance;
    }
}
