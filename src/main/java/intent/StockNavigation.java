package intent;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.login.flow.WebLoginPopup;
import app.net.NetworkManager;
import app.request.RequestBuilder;

import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.ItemSelectListener;
import com.drateto.variable.object.OnStockSelectListener;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.nativeafter.ADJornal;

import model.CustomStockStore;

/**
 * The ways out of the stock pages: a stock's order page, the stock pickers (a code typed in a
 * popup), adding a stock to the first custom list, the web login popup, an event's detail, and the
 * guide and hint pictures laid over the page until tapped.
 */
public class StockNavigation {

    /** The stock's order page (SO_Order with the stock as "stkItem"); back false keeps it off the back stack. */
    public static void openStockAction(Activity activity, IFunction host, Bundle args, STKItem item, boolean back) {
        Bundle config = new Bundle();
        config.putParcelable("stkItem", item);
        config.putBoolean("Back", back);
        ActionDispatcher.dispatch(activity, "SO_Order", null, host, config);
    }

    public static void open(Activity activity, IFunction host, Bundle args, STKItem item, boolean back) {
        openStockAction(activity, host, args, item, back);
    }

    /** A journal event in full: its date and text. */
    public static void openDetail(Activity activity, IFunction host, Bundle pageData, ADJornal item) {
        new AlertDialog.Builder(activity).setTitle(item.date).setMessage(item.event)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** A stock picker, starting with the text given: the code typed goes to the listener as a stock item. */
    public static PopupWindow showPopup(Activity activity, IFunction host, Bundle args, final OnStockSelectListener listener,
                                        String text, int code, View anchor) {
        PopupWindow popup = showCodeInput(activity, item -> listener.onStockSelected(item, null, 0));
        ((EditText) popup.getContentView()).setText(text);
        return popup;
    }

    public static PopupWindow showSearchPopup(Activity activity, IFunction host, Bundle args, final ItemSelectListener listener) {
        return showCodeInput(activity, code -> {
            listener.onItemSelected(code, 0);
            return true;
        });
    }

    private interface CodeTarget {
        boolean take(STKItem item);
    }

    private static PopupWindow showCodeInput(Activity activity, final CodeTarget target) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setHint("代碼");
        final PopupWindow popup = new PopupWindow(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        input.setOnEditorActionListener((view, actionId, event) -> {
            String code = input.getText().toString().trim();
            if (code.length() == 0) {
                return false;
            }
            STKItem item = new STKItem();
            item.code = code;
            item.stockCode = code;
            if (target.take(item)) {
                popup.dismiss();
            }
            return true;
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        return popup;
    }

    /**
     * Adds the stock to the first custom list ("1:"), once, in the host's store (the one the list screens read), under a
     * new serial that the quote server keeps with the lists (SETGSTKS), as the list editor does: the next login takes them.
     */
    public static void addToCustom(Activity activity, IFunction host, Bundle args, STKItem item, boolean notify) {
        CustomStockStore store = host.getCustomStockSource();
        String[] groups = store.getData(activity).getStockDataString(activity).split("@");
        StringBuilder data = new StringBuilder();
        boolean added = false;
        for (String group : groups) {
            if (!added && group.startsWith("1:")) {
                String codes = group.substring(2);
                if (!("," + codes + ",").contains("," + item.code + ",")) {
                    group = "1:" + (codes.length() == 0 ? item.code : codes + "," + item.code);
                }
                added = true;
            }
            data.append(group).append('@');
        }
        if (!added) {
            data.insert(0, "1:" + item.code + "@");
        }
        String gsn = AccessChecker.getLoginTime(NetworkManager.getInstance().timeOffset);
        store.update(activity, data.toString(), gsn, null);
        PublishTelegram.getInstance().queryStock("S", RequestBuilder.getInstance().setGroupStocksUrl(activity, AppSettings.groupCode, gsn, data.toString(), ""), null);
    }

    /** The broker's web login in a popup over the page. */
    public static PopupWindow showWebLogin(Activity activity, IFunction host, Bundle args, WebLoginPopup.Listener listener) {
        WebLoginPopup popup = new WebLoginPopup(activity, listener);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return popup;
    }

    /** The hint pictures one after the other over the page, each until tapped. */
    public static void showHint(Activity activity, final int[] drawables) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null || drawables == null || drawables.length == 0) {
            return;
        }
        final ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(0xB0000000);
        image.setImageResource(drawables[0]);
        final int[] shown = {0};
        image.setOnClickListener(view -> {
            shown[0]++;
            if (shown[0] < drawables.length) {
                image.setImageResource(drawables[shown[0]]);
            } else {
                root.removeView(image);
            }
        });
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The guide over the page; a tap hands on to the listener and, unless keep is set, takes the guide away. */
    public static void showGuideView(Activity activity, View root, final View guide, final View.OnClickListener listener, final boolean keep) {
        final ViewGroup parent = root instanceof ViewGroup ? (ViewGroup) root : (ViewGroup) activity.findViewById(android.R.id.content);
        if (parent == null || guide == null) {
            return;
        }
        guide.setOnClickListener(view -> {
            if (!keep) {
                parent.removeView(guide);
            }
            if (listener != null) {
                listener.onClick(view);
            }
        });
        parent.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
