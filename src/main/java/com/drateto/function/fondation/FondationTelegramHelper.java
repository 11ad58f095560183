/*
 * Runs a PublishTelegram stock query for an API code and routes the outcome to the caller's
 * callbacks. The parameter string comes from RequestBuilder and the loading state is started
 * before sending. onConnect is handled as a failure: the error callback runs, loading is cleared,
 * and a timeout toast is shown unless silent. A successful response is parsed into a QuoteEvent
 * and always handed to ResultCallback. An unsuccessful one only shows a toast with its code, sub
 * code and message, and calls neither callback.
 */
package com.drateto.function.fondation;

import android.content.Context;

import app.net.ConnectionListener;
import app.net.TelegramResponse;
import app.request.RequestBuilder;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.utility.ToastUtil;

import java.util.HashMap;
import java.util.Properties;

public class FondationTelegramHelper {


    /**
     * Gets every parsed successful reply, including ones whose content is null.
     */
    public interface ResultCallback {

        public void onResult(QuoteEvent obj);
    }

    /**
     * Called only from onConnect, and only when a non-null ErrorCallback was passed.
     */
    public interface ErrorCallback {

        public void onError();
    }

    public static void request(String apiCode,
                               HashMap<String, String> requestParam,
                               IFunction mainHost,
                               Context context,
                               boolean isSilent,
                               Properties properties,
                               final ResultCallback resultCallback,
                               final ErrorCallback errorCallback) {
        PublishTelegram publishTelegram = PublishTelegram.getInstance();
        String params = RequestBuilder.buildParams(apiCode, requestParam, false);

        mainHost.startLoading();
        publishTelegram.queryStock("S", params, new ConnectionListener() {
            @Override
            public void onConnect() {
                if (errorCallback != null)
                    errorCallback.onError();

                mainHost.clearCache();
                if (isSilent)
                    return;
                ToastUtil.show(context,
                        properties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            }

            @Override
            public void onMessage(TelegramResponse response) {
                if (response.isSuccess()) {
                    QuoteEvent quoteEvent = ParserTelegram.parseResponse(response.data);
                    // With null content the result is delivered but loading is not cleared here,
                    // so the caller decides what follows; the list fragment retries.
                    if (quoteEvent.content == null) {
                        resultCallback.onResult(quoteEvent);
                        return;
                    }

                    resultCallback.onResult(quoteEvent);
                    mainHost.clearCache();
                } else {
                    // Neither callback runs on this path, so any in-flight flag the caller set
                    // stays as it was.
                    mainHost.clearCache();
                    ToastUtil.show(context,
                            "(" + response.code + "," + response.subCode + ") " +
                                    response.message);
                }
            }
        });
    }
}
