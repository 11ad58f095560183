package com.drateto.trade.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.securities.object.UserInfo;

import app.resource.LayoutResources;

/**
 * The option order page (MainMenuHandler opens it for two columns) and the base of OptionOrderPage:
 * an OptionsOrder (BaseTrade) of the futures accounts with the option order layout.
 */
public class BaseOrderFragment extends OptionsOrder {

    @Override
    protected View createOrderView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(LayoutResources.fo_order_option_v4, group, false);
    }

    @Override
    public int getAccountCategory() {
        return UserInfo.TYPE_FUTURES;
    }

    @Override
    public PageOrderType getOrderType() {
        return PageOrderType.Options;
    }
}
