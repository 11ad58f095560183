package app.net;

public interface ConnectionListener {
    /** No answer in time; screens that name it onTimeout get it there. */
    default void onConnect() {
        onTimeout();
    }

    /** The answer; screens that name it onResponse get it there. */
    default void onMessage(TelegramResponse response) {
        onResponse(response);
    }

    default void onTimeout() {
        onFailure();
    }

    /** The request got no answer (onTimeout under the name some callers give it). */
    default void onFailure() {
    }

    default void onResponse(TelegramResponse response) {
    }
}
