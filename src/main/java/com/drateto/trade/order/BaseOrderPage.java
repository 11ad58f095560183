package com.drateto.trade.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.securities.object.UserInfo;

import app.resource.LayoutResources;

/**
 * The base of the sub-brokerage (foreign stock) order page ForeignStockOrderPage: a
 * SubBrokerageOrder (BaseTrade) of the overseas accounts with the stock order layout.
 */
public abstract class BaseOrderPage extends SubBrokerageOrder {

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(LayoutResources.so_order_v2, group, false);
    }

    @Override
    public int getAccountCategory() {
        return UserInfo.TYPE_OVERSEAS;
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.SubBrokerage;
    }
}
