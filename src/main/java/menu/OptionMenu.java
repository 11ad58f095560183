/*
 * Builds a fresh popup of two checkboxes each time the menu is shown and centres it on the
 * anchor's window. Each box reads its starting state from one fixed slot of the comma-separated
 * "TradeAccount" parameter and writes "Y" or "N" back to that slot on every toggle. The slots are
 * padded with empty strings when the stored value is too short. A dismissal of the window is
 * passed on to the listener that was set last.
 */
package menu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.drateto.securities.utility.TPParameters;

import java.util.HashMap;

/**
 * The order page's option menu: switches for the order settings the page reads from TradeAccount
 * (clear the price, clear the volume after an order). A change is written back into the trading
 * parameters' "TradeAccount" entry, so a TradeAccount built after the menu closes sees it.
 */
public class OptionMenu {

    /** Told when the menu closes. */
    public interface OnDismissListener {
        void dismiss();
    }

    /**
     * Slot positions in the comma-separated TradeAccount value: price at 12, volume at 13.
     */
    private static final int CLEAR_PRICE = 12;
    private static final int CLEAR_VOLUME = 13;

    protected final Activity activity;
    protected final PopupWindow window;
    private boolean orderMode;
    private OnDismissListener dismissListener;

    public OptionMenu(Activity activity) {
        this.activity = activity;
        window = new PopupWindow(activity);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The field is read when the window closes, so a listener set after construction
                // is still called.
                if (dismissListener != null) {
                    dismissListener.dismiss();
                }
            }
        });
    }

    /** In order mode the menu shows the order settings. */
    public void setOrderMode(boolean orderMode) {
        this.orderMode = orderMode;
    }

    public void setCancelable(boolean cancelable) {
        // When true, a touch outside or the back key can close the window.
        window.setOutsideTouchable(cancelable);
        window.setFocusable(cancelable);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void dismiss() {
        window.dismiss();
    }

    public void show(View anchor) {
        // Rebuilt on each show so the boxes reflect the parameter's current slots.
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(24, 24, 24, 24);
        list.addView(settingSwitch("下單後清除價格", CLEAR_PRICE));
        list.addView(settingSwitch("下單後清除數量", CLEAR_VOLUME));
        window.setContentView(list);
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private CheckBox settingSwitch(String label, final int index) {
        CheckBox box = new CheckBox(activity);
        box.setText(label);
        box.setTextColor(Color.WHITE);
        // Only "Y", in any case, checks the box; a missing slot reads as "", so the box is
        // unchecked.
        box.setChecked("Y".equalsIgnoreCase(getSetting(index)));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                setSetting(index, checked ? "Y" : "N");
            }
        });
        return box;
    }

    private static String[] entries() {
        String value = TPParameters.getInstance().getParameterMap().get("TradeAccount");
        // A limit of -1 keeps trailing empty fields, so "Y,," gives three slots and later slots
        // keep their positions when the value is rewritten.
        return TextUtils.isEmpty(value) ? new String[0] : value.split(",", -1);
    }

    static String getSetting(int index) {
        String[] entries = entries();
        // Too short a value yields "" instead of an index error.
        return index < entries.length ? entries[index] : "";
    }

    static void setSetting(int index, String value) {
        String[] old = entries();
        // Grows the value to reach the slot: for example, 5 old entries and index 12 give 13
        // slots, where 5 to 11 become "".
        String[] entries = new String[Math.max(old.length, index + 1)];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = i < old.length ? old[i] : "";
        }
        entries[index] = value;
        // The joined string goes into the map that getParameterMap returns.
        HashMap<String, String> params = TPParameters.getInstance().getParameterMap();
        params.put("TradeAccount", TextUtils.join(",", entries));
    }
}
