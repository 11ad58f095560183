/*
 * Handles a tap in that dialog. The chosen label is turned into an order type with toOrderType and
 * applied with applyOrderType, then the page's stored dialog is dismissed. It reads the items
 * array kept by the button listener's last click.
 */
package com.drateto.trade.order;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final PopupButtonClickListener buttonListener;

    PopupItemClickListener(PopupButtonClickListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        this.buttonListener.orderPage
                .applyOrderType(this.buttonListener.orderPage.toOrderType(this.buttonListener.items[position]));
        buttonListener.orderPage.notifyDialog.dismiss();
    }
}
