package listener;

import com.drateto.securities.tpparser.TPTelegramData;

/** Receives the parsed answer of a telegram that a web page had the app send (PostCallback). */
public interface ResultCallback {
    void onResult(TPTelegramData data);
}
