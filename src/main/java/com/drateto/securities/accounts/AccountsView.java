package com.drateto.securities.accounts;

import android.view.View;

import com.drateto.securities.model.ForwardId;

import java.util.List;

import model.ResultItem;

/** An account query view: what it tells the screen that holds it goes through its ActionCallback. */
public interface AccountsView {

    interface ActionCallback {

        /** A request to send a query telegram: its code, and the message to show while it runs (null: none). */
        class ForwardRequest {
            public String code;
            public String message;

            public ForwardRequest(String code, String message) {
                this.code = code;
                this.message = message;
            }
        }

        void onOpenQuickOrder(String[] keys, List<View> fields, String[] values, Boolean editable);

        boolean sendTelegram(String code, String text);

        void onCodeSelected(String code);

        void onMessage(String code);

        void onForward(ForwardId flag, Object data);

        void onResult(String title, ResultItem value);

        void onComplete(boolean success);

        void onSelect(String accountType, ResultItem value);

        boolean onForwardRequest(ForwardRequest param);

        void onCodeChanged(String code);

        void onActionKeys(String[] value);

        void back();

        void onDataKeys(String[] value);

        void onTitle(String value);

        void performAction(String key, String code, String data, String label);

        View createView(String[] data);

        void onQueryStock(String[] data);

        void onForwardUpdate(ForwardRequest param);
    }
}
