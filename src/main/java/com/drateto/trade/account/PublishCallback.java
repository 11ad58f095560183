/*
 * Handles the reply to a TP command sent by TPLoginHelper.publishTPCommand and passes the result
 * on to a TelegramLoginCallback. A successful reply is parsed and handed to onSuccess. A failed
 * one clears both caches; the functions W7003, W7004 and W7005 then continue as if successful, and
 * any other failure shows its error, also to an OddLotHost activity when the error code is
 * nonzero. A connection event clears the cache and reports an error with empty strings.
 */
package com.drateto.trade.account;

import android.text.TextUtils;

import app.net.StatusListener;
import app.net.TelegramResponse;

import com.drateto.securities.phone.login.TelegramLoginCallback;
import com.drateto.securities.tpparser.TPTelegramData;

import oddlot.OddLotHost;
import util.Logger;

class PublishCallback implements StatusListener
{
    final TPLoginHelper helper;
    final TelegramLoginCallback callback;

    PublishCallback (TPLoginHelper helper, TelegramLoginCallback callback)
    {
        this.helper = helper;
        this.callback = callback;
    }

    @Override public void onConnect ()
    {
        helper.clearCache();
        callback.onError("", "");
    }

    @Override public void onMessage (TelegramResponse response)
    {
        if (response.isSuccess()) {
            Logger.log("callback==peterCode(" + response.peterCode
                               + "),gatewayCode(" + response.gatewayCode + ")");

            TPTelegramData data = AccountResultHandler
                                          .parseTelegram(helper.adapter.activity, response);

            // Nothing is delivered when parsing yields null or no callback was given.
            if (callback != null && data != null) {
                callback.onSuccess(data);
            }
        }
        else {
            helper.clearCache();
            helper.adapter.function.clearCache();

            // A failure with an empty error message only clears the caches; the callback is not
            // called, so the caller gets no result.
            if (!TextUtils.isEmpty(response.errorMessage)) {
                // These three function ids are parsed the same way as a success and go to
                // onSuccess despite the failure.
                if (!TextUtils.isEmpty(response.funcId)
                        && (response.funcId.equals("W7003")
                                    || response.funcId.equals("W7005")
                                    || response.funcId.equals("W7004")))
                {
                    // 繼續執行
                    callback.onSuccess(AccountResultHandler
                                               .parseTelegram(helper.adapter.activity, response));
                }
                else {
                    if (helper.adapter.activity instanceof OddLotHost
                            && response.errorCode != 0
                            && !TextUtils.isEmpty(response.errorMessage))
                    {
                        ((OddLotHost) helper.adapter.activity)
                                .showError(String.valueOf(response.errorCode), response.errorMessage);
                    }

                    helper.adapter.showMessage(response.errorMessage);
                }
            }
        }
    }

    @Override public void onNotify (String code, String message)
    {
        // Timeouts are shown only on an OddLotHost activity, with a fixed message text, and not
        // for an empty code or W7003.
        if (helper.adapter.activity instanceof OddLotHost
                && !TextUtils.isEmpty(code)
                && !code.equals("W7003"))
        {
            ((OddLotHost) helper.adapter.activity)
                    .showError(code, "傳送逾時");
        }
    }
}
