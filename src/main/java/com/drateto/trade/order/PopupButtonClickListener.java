/*
 * Shows a list dialog of order-type choices for an OrderPage. popupType 0–3 picks one of four item
 * arrays. The array is kept in items so that PopupItemClickListener can map a clicked position
 * back to its label.
 */
package com.drateto.trade.order;

import android.view.View;

import com.drateto.securities.object.ACCInfo;

import toast.DialogUtil;

class PopupButtonClickListener implements View.OnClickListener {
    String[] items;
    final OrderPage orderPage;

    PopupButtonClickListener(OrderPage orderPage) {
        this.orderPage = orderPage;
    }

    @Override
    public void onClick(View view) {
        this.items = null;
        // Any other popupType leaves items null, and it is passed to showListDialog as it stands.
        if (this.orderPage.popupType == 0) {
            this.items = this.orderPage.firstItems;
        } else if (this.orderPage.popupType == 1) {
            this.items = this.orderPage.secondItems;
        } else if (this.orderPage.popupType == 2) {
            this.items = this.orderPage.thirdItems;
        } else if (this.orderPage.popupType == 3) {
            this.items = this.orderPage.fourthItems;
        }
        // The dialog is stored on the page so the item listener can dismiss it.
        this.orderPage.notifyDialog = DialogUtil.showListDialog(this.orderPage.activity, this.items,
        		ACCInfo.getString("MSG_FUNC"), false,
                new PopupItemClickListener(this));
        this.orderPage.notifyDialog.show();
    }
}
