package com.drateto.trade.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.securities.object.UserInfo;

import app.resource.LayoutResources;

/**
 * The base of the futures order page (ThemeSettings and its column variants): a page of the futures
 * accounts with the futures order layout.
 */
public abstract class FoOrderBase extends FuturesOrder {

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(LayoutResources.fo_order_future_v4, group, false);
    }

    @Override
    public int getAccountCategory() {
        return UserInfo.TYPE_FUTURES;
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.Futures;
    }
}
