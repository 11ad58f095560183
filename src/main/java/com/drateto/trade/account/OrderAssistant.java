package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

/**
 * The quick order of a query row (NewOrderFrame's OrderActionListener.onOpenQuickOrder): the row's
 * order fields (keys with their values) to look over and edit, the account and the stock the row
 * names. Edits and the confirmed fields go to the Callback.
 */
public class OrderAssistant {

    /** What the quick order tells the page that opened it. */
    public interface Callback {
        /** A field was edited: its key, new value, label, and its index (tag). */
        void onValueChanged(String key, String value, String label, Object tag);

        /** A field got or lost the focus. */
        void onViewSelected(View view, String value, boolean selected);

        void onCellAction(View view, String[] value);

        void onContextAction(android.content.Context context, View view, String[] value);

        /** The confirmed fields, in the order of the keys. */
        void onKeys(String[] value);

        void onRowAction(String[] data, View view);
    }

    private static OrderAssistant instance;

    private Callback callback;
    private Activity activity;
    private String[] keys;
    private String[] values;
    private String account;
    private View rootView;
    private STKItem stock;
    private AlertDialog dialog;
    private TextView stockText;

    public static synchronized OrderAssistant getInstance() {
        if (instance == null) {
            instance = new OrderAssistant();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Takes the row's field keys and values; a value the row lacks starts empty. */
    public void init(Activity activity, String[] keys, String[] values) {
        this.activity = activity;
        this.keys = keys == null ? new String[0] : keys;
        this.values = new String[this.keys.length];
        for (int i = 0; i < this.keys.length; i++) {
            this.values[i] = (values != null && i < values.length && values[i] != null) ? values[i] : "";
        }
        stock = null;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /** The stock the row's code was looked up as; shown with its price once it is known. */
    public void setStock(final STKItem item) {
        stock = item;
        if (activity != null && stockText != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stockText.setText(stockLine());
                }
            });
        }
    }

    private String stockLine() {
        if (stock == null) {
            return "";
        }
        return stock.code + " " + stock.name + (stock.deal != null ? "  " + stock.deal : "");
    }

    public void show() {
        if (activity == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (account != null) {
            TextView accountText = new TextView(activity);
            accountText.setText(account);
            layout.addView(accountText);
        }
        stockText = new TextView(activity);
        stockText.setText(stockLine());
        layout.addView(stockText);
        for (int i = 0; i < keys.length; i++) {
            layout.addView(createField(i));
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(rootView != null ? rootView.getContext() : activity)
                .setView(layout)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onKeys(values.clone());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    private View createField(final int index) {
        LinearLayout row = new LinearLayout(activity);
        TextView label = new TextView(activity);
        label.setText(keys[index]);
        row.addView(label);
        final EditText edit = new EditText(activity);
        edit.setText(values[index]);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                values[index] = s.toString();
                if (callback != null) {
                    callback.onValueChanged(keys[index], values[index], keys[index], index);
                }
            }
        });
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (callback != null) {
                    callback.onViewSelected(v, values[index], hasFocus);
                }
            }
        });
        row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
