package com.drateto.loginflow;

/**
 * The login flow's helpers under the name the login screen uses, with the screen's side of the
 * flow: the files and the server list the flow asks it for, and the errors it shows.
 */
public class LoginFlowClient extends LoginFlowUtils {

    /** The login screen as the flow calls it. */
    public interface LoginFlowListener {
        void onTimeout();

        void setLoginCallback(FileCallback callback);

        void showErrorDialog(String message);

        void requestGetFile(String fullName, boolean useHttps, HttpCallback callback);

        void requestFileWithIndex(String fullName, boolean useHttps, int index, HttpCallback callback);

        void publishTelegram(String type, String version, String name, String block);
    }

    public static String encodeUrl(String url) {
        return encode(url);
    }
}
