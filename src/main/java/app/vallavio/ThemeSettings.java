package app.vallavio;

import android.content.Context;

import com.drateto.securities.object.AccountMenuHelper;
import com.drateto.securities.object.AccountsObject;
import com.drateto.securities.object.UserGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.FuncItem;
import storage.PreferenceStore;

/**
 * The VallaVio screens' lists: the saved trend-chart and function lists, and the functions the
 * account menu offers for a kind of product (its items of that MenuStockType).
 */
final class ThemeSettings {
    /** The keys the settings screen keeps its eight lists under. */
    static final String[] LIST_KEYS = {
            "TAG_STORE_TW_STOCK_CHART_LIST", "TAG_STORE_FR_STOCK_CHART_LIST",
            "TAG_STORE_TW_FUTURES_CHART_LIST", "TAG_STORE_FR_FUTURES_CHART_LIST",
            "TAG_STORE_TW_STOCK_FUNC_LIST", "TAG_STORE_FR_STOCK_FUNC_LIST",
            "TAG_STORE_TW_FUTURES_FUNC_LIST", "TAG_STORE_FR_FUTURES_FUNC_LIST"};

    private ThemeSettings() {
    }

    /** The saved lists (comma-joined codes) by key; a list never saved is left out. */
    static Map<String, String> loadSettings(Context context) {
        PreferenceStore store = new PreferenceStore(context);
        store.load();
        HashMap<String, String> settings = new HashMap<>();
        for (String key : LIST_KEYS) {
            String value = store.getString(key, null);
            if (value != null) {
                settings.put(key, value);
            }
        }
        return settings;
    }

    /** The account menu's items of that kind of product, once each (by function code). */
    static List<AccountMenuHelper.MenuItem> getMenuItems(AccountMenuHelper.MenuStockType type) {
        List<AccountMenuHelper.MenuItem> items = new ArrayList<>();
        AccountsObject accounts = UserGroup.getInstance().getAccountsObject();
        AccountMenuHelper menu = accounts != null ? accounts.getMenuHelper() : null;
        if (menu == null) {
            return items;
        }
        Map<String, AccountMenuHelper.MenuItem> byCode = new LinkedHashMap<>();
        for (List<AccountMenuHelper.MenuItem> group : menu.itemGroups.values()) {
            for (AccountMenuHelper.MenuItem item : group) {
                if (item.menuStockType == type && item.itemCommandCode != null && !byCode.containsKey(item.itemCommandCode)) {
                    byCode.put(item.itemCommandCode, item);
                }
            }
        }
        items.addAll(byCode.values());
        return items;
    }

    /** A function tile per menu item: its code as id and code, its name, its command, offered (type 0; a chosen one is 1). */
    static ArrayList<FuncItem> toFuncItems(List<AccountMenuHelper.MenuItem> menuItems) {
        ArrayList<FuncItem> funcItems = new ArrayList<>();
        for (AccountMenuHelper.MenuItem item : menuItems) {
            FuncItem func = new FuncItem();
            func.setId(item.itemCommandCode);
            func.code = item.itemCommandCode;
            func.setName(item.itemName);
            func.command = item.itemCommand;
            func.setType(0);
            funcItems.add(func);
        }
        return funcItems;
    }

    /** The account menu's function names by function code, of every kind of product. */
    static Map<String, String> loadStockMenuMap(Context context) {
        HashMap<String, String> names = new HashMap<>();
        for (AccountMenuHelper.MenuStockType type : AccountMenuHelper.MenuStockType.values()) {
            for (AccountMenuHelper.MenuItem item : getMenuItems(type)) {
                names.put(item.itemCommandCode, item.itemName);
            }
        }
        return names;
    }

    static List<AccountMenuHelper.MenuItem> menuFor(AccountMenuHelper.MenuStockType type) {
        return getMenuItems(type);
    }

    /** The function tiles of the menu items whose codes are among the ids, named as the menu map names them. */
    static ArrayList<FuncItem> buildFuncItems(String[] ids, List<AccountMenuHelper.MenuItem> menuItems, Map<String, String> names) {
        List<String> wanted = java.util.Arrays.asList(ids);
        ArrayList<FuncItem> items = new ArrayList<>();
        for (FuncItem item : toFuncItems(menuItems)) {
            if (wanted.contains(item.code)) {
                if (names != null && names.get(item.code) != null) {
                    item.setName(names.get(item.code));
                }
                items.add(item);
            }
        }
        return items;
    }
}
