package com.drateto.trade.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;
import com.drateto.widget.DratetoTextView;

/**
 * The accounts side of the login adapter, kept for the host activity: the trade actions a quote
 * row offers (buy and sell open the order page of the item's market with its code).
 */
public class AccountManager {
    /** The actions of a row: buy and sell (the warrant dialog's two buttons). */
    public static final int ACTION_BUY = 2;
    public static final int ACTION_SELL = 3;

    private final Activity activity;

    public AccountManager(Activity activity) {
        this.activity = activity;
    }

    /** Items that have an order page here: stocks, futures, options and overseas futures. */
    public boolean isSupported(STKItem item) {
        return TradeUtility.isTradable(item);
    }

    /** Offers buy and sell for a tradable item (a tap on a quote row); false when the item has none. */
    public boolean canShow(final Context context, final STKItem item, int column, final String menuItem) {
        if (!isSupported(item)) {
            return false;
        }
        String[] actions = {ACCInfo.getString("BUY"), ACCInfo.getString("SELL")};
        new AlertDialog.Builder(context).setTitle(item.name)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleAction(context, item, which == 0 ? ACTION_BUY : ACTION_SELL, menuItem, false);
                    }
                }).show();
        return true;
    }

    /**
     * Opens the order page of the item's market with its code, in the page data the app's call-in
     * orders use (SODATA for stocks, FODATA for futures and options, EODATA for overseas futures),
     * through the host; false when there is none. The side is chosen on the order page.
     */
    public boolean handleAction(Context context, STKItem item, int action, String field, boolean batched) {
        if (!isSupported(item) || !(context instanceof IFunction)) {
            return false;
        }
        Bundle config = new Bundle();
        String event;
        if (StockFilter.isFutures(item.marketType) || StockFilter.isOptions(item.marketType)) {
            boolean option = StockFilter.isOptions(item.marketType);
            event = option ? "FO_Order_Option" : "FO_Order_Future";
            config.putStringArray("FODATA", new String[]{"", item.code, option ? "" : "0", "", "", "", "", "", "", "", "", ""});
        } else if (StockFilter.isOverseasFutures(item.marketType)) {
            event = "EO_Order_Future";
            config.putStringArray("EODATA", new String[]{item.code, item.marketType, "", "", "", "", "", "", "", "", "Y"});
        } else {
            event = "SO_Order";
            config.putStringArray("SODATA", new String[]{item.code, "", "", "", "", "", "", "", ""});
        }
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", event);
        args.putBundle("Config", config);
        ((IFunction) context).onSaveArgs(args);
        return true;
    }

    /** A row's cell shows the item's prices (fractions where its market uses them). */
    public void bindView(DratetoTextView view, STKItem item, String field, int position) {
        view.setSTKItem(item);
    }
}
