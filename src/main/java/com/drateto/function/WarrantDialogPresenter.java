package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.WarrantActionDialog;

import java.util.ArrayList;

/**
 * Sets up the action window of a stock tapped in a page (WarrantActionDialog): its buy and sell
 * buttons when the stock can be traded, and its first button, which opens the stock's detail page
 * through the host. Without animation the window just appears (a page shown before login).
 */
public class WarrantDialogPresenter {
    private final Activity activity;
    private final IFunction host;
    private boolean animated = true;

    /** page: the page the window is shown over (the window takes the screen's bottom, whatever the page). */
    public WarrantDialogPresenter(Activity activity, IFunction host, View page) {
        this.activity = activity;
        this.host = host;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void showTradeOptions(WarrantActionDialog dialog, String market, String code, String name,
                                 View.OnClickListener buyListener, View.OnClickListener sellListener) {
        dialog.setTitleBuyListener(buyListener);
        dialog.setTitleSellListener(sellListener);
        showInfoOnly(dialog, market, code, name);
    }

    public void showInfoOnly(final WarrantActionDialog dialog, final String market, final String code, final String name) {
        dialog.setOwnerActivity(activity);
        if (!animated && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(0);
        }
        dialog.setButton01Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                STKItem item = new STKItem();
                item.code = code;
                item.market = market;
                item.name = name;
                ArrayList<STKItem> items = new ArrayList<STKItem>();
                items.add(item);
                Bundle config = new Bundle();
                config.putParcelableArrayList("ItemSet", items);
                config.putInt("ItemPosition", 0);
                Bundle bundle = new Bundle();
                bundle.putString("FunctionType", "EventManager");
                bundle.putString("FunctionEvent", "StockDetail");
                bundle.putBundle("Config", config);
                host.doFunctionEvent(bundle);
                dialog.dismiss();
            }
        });
    }

    /** The same two set-ups under the names the news pages use. */
    public void showWithTradeButtons(WarrantActionDialog dialog, String market, String code, String name,
                                     View.OnClickListener buyListener, View.OnClickListener sellListener) {
        showTradeOptions(dialog, market, code, name, buyListener, sellListener);
    }

    public void show(WarrantActionDialog dialog, String market, String code, String name) {
        showInfoOnly(dialog, market, code, name);
    }
}
