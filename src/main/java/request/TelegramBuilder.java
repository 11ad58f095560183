package request;

import app.request.RequestBuilder;

/** The GETFILE telegram of the login flow (app.request.RequestBuilder's getFileUrl form). */
public class TelegramBuilder extends RequestBuilder {
    private static TelegramBuilder instance;

    public static synchronized TelegramBuilder getInstance() {
        if (instance == null) {
            instance = new TelegramBuilder();
        }
        return instance;
    }

    /** type: the data set, version: the file's time stamp, name: its path, block: its directory. */
    public String getFile(String type, String version, String name, String block) {
        return getFileUrl(type, version, block, name);
    }
}
