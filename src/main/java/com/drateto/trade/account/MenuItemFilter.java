package com.drateto.trade.account;

import android.content.Context;

import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.STKItem;

import java.util.List;

/**
 * The entries of an account menu for one of its items: the names of the items of that item's
 * group in the login's account menu (the rows MenuBridge.openFunction runs).
 */
public class MenuItemFilter {
    private final Context context;

    public MenuItemFilter(Context context) {
        this.context = context;
    }

    /** The group of the menu item named itemName (else coded itemCode); empty when the menu has neither. */
    public String[] buildItems(STKItem defaultItem, String itemName, String itemCode, String itemCommand) {
        AccountsObject accounts = UserGroup.getInstance().getAccountsObject();
        AccountMenuHelper menu = accounts == null ? null : accounts.getMenuHelper();
        if (menu == null) {
            return new String[0];
        }
        AccountMenuHelper.MenuItem item = menu.findItemByName(itemName);
        if (item == null) {
            item = menu.findItemByCode(itemCode);
        }
        List<AccountMenuHelper.MenuItem> group = item == null ? null : menu.getGroupItems(item.menuType);
        if (group == null) {
            return new String[0];
        }
        String[] names = new String[group.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = group.get(i).itemName;
        }
        return names;
    }
}
