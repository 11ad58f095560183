/*
 * Wraps an inflated pop-up layout behind the DialogContent interface, so callers get its root view
 * and one method that reveals the title row. The constructor stores the context and product code,
 * then creates the inner DialogView, which inflates the layout and looks up the title text and buy
 * and sell buttons. When the flag is true it asks that view to show them straight away. The inner
 * class reads the outer productCode, so what becomes visible depends on the code passed to the
 * constructor.
 */
package com.drateto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PopWindowDialog {

    DialogContent dialog;
    Context context;
    String productCode;

    /**
     * productCode must be assigned before initView runs, because showTitleButtons reads it from
     * the outer instance during construction.
     */
    public PopWindowDialog(Context context, String productCode, boolean showTitleButtons) {
        this.productCode = productCode;
        this.context = context;
        initView(showTitleButtons);
    }

    private void initView(boolean showTitleButtons) {
            dialog = new DialogView(context);
            // With false nothing is called, so the title row keeps the visibility set in the
            // inflated layout.
            if (showTitleButtons) {
                dialog.showTitleButtons(showTitleButtons);
            }
    }

    public DialogContent getDialog() {
        return dialog;
    }

    class DialogView implements DialogContent {
        Context context;
        View rootView;
        private TextView titleText;
        private Button buyButton;
        private Button sellButton;

        public DialogView(Context context) {
            this.context = context;
            rootView = LayoutInflater.from(context).inflate(LayoutIds.pop_window_dialog, null);
            titleText = rootView.findViewById(IdRes2.title_text);
            buyButton = rootView.findViewById(IdRes2.title_button_buy);
            sellButton = rootView.findViewById(IdRes2.title_button_sell);
        }

        @Override
        public void showTitleButtons(boolean isShow) {
            // A null, empty or all-space code such as "  " changes nothing; this method only ever
            // makes views visible and never hides them.
            if (isShow && (productCode != null && !productCode.trim().equals(""))) {
                titleText.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                sellButton.setVisibility(View.VISIBLE);
                // Product codes containing 01, 02 or 06 also show the extra buttons
                if (productCode.indexOf("01") > -1 || productCode.indexOf("02") > -1 || productCode.indexOf("06") > -1) {
                    // The check is a substring match anywhere in the code, so "A1020" qualifies
                    // through "02". button03 and button04 are looked up only on this path rather
                    // than kept as fields.
                    Button button03 = rootView.findViewById(IdRes2.button03);
                    Button button04 = rootView.findViewById(IdRes2.button04);
                    button03.setVisibility(View.VISIBLE);
                    button04.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View getView() {
            return rootView;
        }

    }

    public interface DialogContent {
        public void showTitleButtons(boolean isShow);

        public View getView();
    }
}
