package com.drateto.function;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.object.STKItem;

import intent.AccessChecker;

/**
 * Stock info menu of the stock detail screens: the information functions of the item
 * (STOCK_DETAIL_F10_FUNCTIONS, per market type), one row each under its page title ("Simple_"
 * and the code); a tap opens the function for the item. Argument "isSupport" false (no right to
 * the function) shows the not-supported text instead.
 */
public class StockInfoMenuFragment extends BaseFragment {
    private STKItem stkItem;
    private LinearLayout list;
    private int selectIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stkItem = args.getParcelable("stkItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.BLACK);
        showMenu();
        return list;
    }

    private void showMenu() {
        if (list == null) {
            return;
        }
        list.removeAllViews();
        if (!args.getBoolean("isSupport", true)) {
            list.addView(row(messages.getProperty("FUNCTION_NOT_SUPPORT_2", ""), null));
            return;
        }
        for (String code : AccessChecker.getF10Codes(activity, stkItem)) {
            TextView row = row(messages.getProperty("Simple_" + code, code), code);
            if (list.getChildCount() == selectIndex) {
                row.setBackgroundColor(Color.DKGRAY);
            }
            list.addView(row);
        }
    }

    /** The row of the info function opened last (the stock detail frame keeps it), shown selected. */
    public void setSelectIndex(int index) {
        selectIndex = index;
        showMenu();
    }

    private TextView row(String title, final String code) {
        TextView text = new TextView(activity);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setPadding(24, 20, 24, 20);
        if (code != null) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle config = new Bundle();
                    config.putParcelable("stkItem", stkItem);
                    config.putString("stkID", stkItem == null ? null : stkItem.code);
                    config.putBoolean("Back", true);
                    switchFunction(code, config);
                }
            });
        }
        return text;
    }

    @Override
    public void onStkItemChanged(STKItem item) {
        stkItem = item;
        showMenu();
    }
}
