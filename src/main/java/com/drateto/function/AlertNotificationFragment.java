/*
 * Builds the alert page in code and keeps its own STKItem for the shown stock. onCreateView and
 * setStkItem can come in either order, and each ends in showItem, which fills the price line and
 * both fields only once the views and the item both exist. Save writes the trimmed field texts to
 * the preferences through put. Each pushed quote for the same code is merged into the item and, on
 * the main thread, tested against both stored prices before the price line is redrawn. Every
 * preference read or write goes through a freshly loaded PreferenceStore.
 */
package com.drateto.function;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.StringUtil;

import storage.PreferenceStore;

/**
 * Price alert page of the stock detail screens (function code AlertNotification): the shown
 * stock's deal price and the two prices the user is told of, one the stock rises to and one it falls
 * to, kept per stock code in the preferences (ALERT_UP_code, ALERT_DOWN_code). A pushed deal at or
 * beyond a set price tells the user once and clears that price.
 */
public class AlertNotificationFragment extends BaseFragment {
    private STKItem item;
    private TextView priceText;
    private EditText upText, downText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(16, 8, 16, 8);
        priceText = new TextView(activity);
        page.addView(priceText);
        upText = priceField(page, R.string.alert_notification_up);
        downText = priceField(page, R.string.alert_notification_down);
        Button save = new Button(activity);
        save.setText(R.string.alert_notification_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && item.code != null) {
                    put("ALERT_UP_" + item.code, upText.getText().toString().trim());
                    put("ALERT_DOWN_" + item.code, downText.getText().toString().trim());
                }
            }
        });
        page.addView(save);
        showItem();
        return page;
    }

    /**
     * The label sits on the left, and a zero width with weight 1 lets the field take the rest of
     * the row; input is limited to decimal numbers.
     */
    private EditText priceField(LinearLayout page, int label) {
        LinearLayout row = new LinearLayout(activity);
        TextView name = new TextView(activity);
        name.setText(label);
        row.addView(name);
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        row.addView(field, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        page.addView(row);
        return field;
    }

    private PreferenceStore store() {
        PreferenceStore store = new PreferenceStore(activity);
        store.load();
        return store;
    }

    /**
     * An empty field removes the key, so clearing a field and saving turns that alert off.
     */
    private void put(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            store().remove(key);
        } else {
            store().putString(key, value);
        }
    }

    private void showItem() {
        if (priceText == null || item == null) {
            return;
        }
        showPrice();
        upText.setText(store().getString("ALERT_UP_" + item.code, ""));
        downText.setText(store().getString("ALERT_DOWN_" + item.code, ""));
    }

    private void showPrice() {
        if (priceText != null && item != null) {
            priceText.setText((item.name == null ? "" : item.name + " ") + (item.code == null ? "" : item.code)
                    + "  " + (TextUtils.isEmpty(item.deal) ? "--" : item.deal));
        }
    }

    @Override
    public void setStkItem(STKItem stock) {
        // A null stock leaves the page's current item and fields unchanged.
        if (stock != null) {
            item = new STKItem();
            StringUtil.copyStkItem(item, stock);
            showItem();
        }
    }

    @Override
    public void onQuoteChanged(STKItem stock, STKItem update) {
        // Quotes for another code, or ones that arrive before the item or activity exists, are
        // ignored.
        if (item == null || update == null || item.code == null || !item.code.equals(update.code) || activity == null) {
            return;
        }
        StringUtil.updateStkItem(item, update, Boolean.TRUE);
        // The fields and the toast must be touched on the main thread. Both checks run on the
        // merged deal before showPrice redraws it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkAlert("ALERT_UP_" + item.code, true);
                checkAlert("ALERT_DOWN_" + item.code, false);
                showPrice();
            }
        });
    }

    /** Tells the user when the deal reached the price under key (rising to it when up) and clears it. */
    private void checkAlert(String key, boolean up) {
        String target = store().getString(key, "");
        double deal = parse(item.deal), price = parse(target);
        // Both numbers must be positive, so an unset or unreadable target never fires. For
        // example, an up target of 50 fires at a deal of 50.5 (50.5 >= 50), and a down target of
        // 48 fires at a deal of 48 or below. Removing the key makes each alert fire once.
        if (deal > 0 && price > 0 && (up ? deal >= price : deal <= price)) {
            store().remove(key);
            (up ? upText : downText).setText("");
            Toast.makeText(activity, getString(R.string.alert_notification_reached, item.name == null ? item.code : item.name, item.deal, target),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null text (through the caught NullPointerException) or non-numeric text gives 0, which
     * checkAlert treats as no value.
     */
    private static double parse(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
