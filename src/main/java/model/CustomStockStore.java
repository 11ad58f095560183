package model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.function.util.CustomStockData;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's custom stock lists (watch lists): the group serial (gsn) and the stock data string
 * ("1:2330,2317@2:@name1:...@") of the logged-in id, kept in preferences under
 * "GSN_<group code>_<id>" and "LIST_STK_<group code>_<id>", and held in memory as a
 * CustomStockData once loaded.
 */
public class CustomStockStore {
    static final String PREFS = "CustomStockStore";

    private CustomStockData data;

    /** The account the lists belong to. */
    public static class Account {
        public String customerId;

        Account(String customerId) {
            this.customerId = customerId;
        }
    }

    static String suffix() {
        return AppSettings.groupCode + "_" + AppSettings.quoteLayout;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Account getAccount(Activity activity) {
        return new Account(AppSettings.quoteLayout);
    }

    /** Reads the stored lists again (the defaults when nothing is stored). */
    public CustomStockData loadData(Context context) {
        SharedPreferences p = prefs(context);
        CustomStockData loaded = new CustomStockData();
        loaded.loadStockData(context, p.getString("GSN_" + suffix(), null), p.getString("LIST_STK_" + suffix(), null));
        loaded.account = AppSettings.quoteLayout;
        data = loaded;
        return data;
    }

    /** The lists in memory, loading them first if needed. */
    public CustomStockData getData(Context context) {
        return data != null ? data : loadData(context);
    }

    /** The stock data string sent to the server to synchronise the lists of that serial. */
    public String getData(Context context, String gsn) {
        return getData(context).getStockDataString(context);
    }

    public void setData(CustomStockData data) {
        this.data = data;
    }

    /** Stores a serial and stock data string and makes them the lists in memory. */
    public void saveData(Context context, String gsn, String stocks, String names) {
        SharedPreferences.Editor e = prefs(context).edit();
        e.putString("GSN_" + suffix(), gsn);
        e.putString("LIST_STK_" + suffix(), stocks);
        if (names != null) {
            e.putString("LIST_NAME_" + suffix(), names);
        }
        e.apply();
        data = null;
        loadData(context);
    }

    /** Stores the lists in memory, which stay the lists in memory. */
    public void save(Context context) {
        if (data != null) {
            CustomStockData current = data;
            saveData(context, current.gsn, current.getStockDataString(context), null);
            data = current;
        }
    }

    /** Takes the lists the server accepted in a synchronisation. */
    public void update(Context context, String stocks, String gsn, String names) {
        saveData(context, gsn, stocks, names);
    }

    /** Forgets the stored and loaded lists of the current id. */
    public void reset(Context context) {
        prefs(context).edit().remove("GSN_" + suffix()).remove("LIST_STK_" + suffix())
                .remove("LIST_NAME_" + suffix()).apply();
        data = null;
    }

    /** The codes of one list (empty for an unknown or empty list). */
    public String[] getCodes(Context context, String groupId) {
        String codes = getData(context).codeValues.get(groupId);
        if (TextUtils.isEmpty(codes)) {
            return new String[0];
        }
        return codes.split(",");
    }

    public String[] getStockCodes(Context context, String groupId) {
        return getCodes(context, groupId);
    }

    /** The name of a list ("" before the lists are loaded or for an unknown list). */
    public String getGroupName(String groupId) {
        String name = data == null ? null : data.groupNameMap.get(groupId);
        return name == null ? "" : name;
    }

    /** The ids of the lists of a kind: the app's own lists (DRATETO) or all of them. */
    public List<String> getGroupCodes(Context context, EnumSet.CustomListType type) {
        CustomStockData d = getData(context);
        // customerCodes is filled only when the defaults were built; stored lists name the app's own
        // lists through the configuration (CUSTOMER_Code), or they all are the app's own
        List<String> own = !d.customerCodes.isEmpty() ? d.customerCodes : CustomStockData.getCustomerCodes(context);
        return new ArrayList<String>(type == EnumSet.CustomListType.DRATETO && !own.isEmpty() ? own : d.codeKeys);
    }

    /** The names of the lists of a kind, in the order of getGroupCodes. */
    public ArrayList<String> getGroupNames(Context context, EnumSet.CustomListType type) {
        ArrayList<String> names = new ArrayList<String>();
        for (String id : getGroupCodes(context, type)) {
            names.add(getGroupName(id));
        }
        return names;
    }

    /** The names of the lists of a kind, by list id. */
    public Bundle getGroupNameBundle(Context context, EnumSet.CustomListType type) {
        Bundle names = new Bundle();
        for (String id : getGroupCodes(context, type)) {
            names.putString(id, getGroupName(id));
        }
        return names;
    }

    /** Every list's codes, by list id (getGroups). */
    public Bundle getGroupCodeBundle(Context context) {
        return getGroups(context);
    }

    /** Every list's codes, by list id. */
    public Bundle getGroups(Context context) {
        Bundle groups = new Bundle();
        for (String groupId : getData(context).codeValues.keySet()) {
            groups.putStringArray(groupId, getCodes(context, groupId));
        }
        return groups;
    }

    /**
     * Hands every list's codes, under the list's name (as getGroupNames names them), to the callback
     * with the kind asked for.
     */
    public void loadCustomList(Context context, int type, customlist.CustomListCallback callback) {
        Bundle lists = new Bundle();
        for (String groupId : getGroupCodes(context, EnumSet.CustomListType.ALL)) {
            lists.putStringArray(getGroupName(groupId), getCodes(context, groupId));
        }
        callback.onResult(lists, type);
    }

    /** The position of a code in a list, or -1. */
    public int indexOf(Context context, String groupId, String code) {
        String[] codes = getCodes(context, groupId);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    /** The stock data string of every list, with one list's codes ("2330,2317,") put in its place. */
    public String buildCustomData(Context context, String groupId, String codes) {
        CustomStockData d = getData(context);
        String list = codes.endsWith(",") ? codes.substring(0, codes.length() - 1) : codes;
        ArrayList<String> keys = new ArrayList<String>(d.codeKeys);
        if (!keys.contains(groupId)) {
            keys.add(groupId);
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = key.equals(groupId) ? list : d.codeValues.get(key);
            sb.append(key).append(":").append(value == null ? "" : value).append("@");
        }
        return sb.toString();
    }

    /** The old stock detail frame's names: the lists' data with a code added to one list, group names sent, the lists, their save. */
    public String buildGroupCode(Context context, String groupId, String code) {
        StringBuilder codes = new StringBuilder();
        for (String c : getCodes(context, groupId)) {
            if (!c.equals(code)) {
                codes.append(c).append(',');
            }
        }
        return buildCustomData(context, groupId, codes.append(code).toString());
    }

    public boolean hasGroups(Context context) {
        return isGroupNameEnabled(context);
    }

    public CustomStockData getGroupData(Context context) {
        return getData(context);
    }

    public void saveGroup(Context context, String gsn, String stocks, String names) {
        saveData(context, gsn, stocks, names);
    }

    public ArrayList<String> getCustomGroupNames(Context context, EnumSet.CustomListType type) {
        return getGroupNames(context, type);
    }

    public ArrayList<String> getCustomGroupKeys(Context context, EnumSet.CustomListType type) {
        return new ArrayList<String>(getGroupCodes(context, type));
    }

    public String getGroupName(Context context, String groupId) {
        return getGroupName(groupId);
    }

    /** The stocks of a loaded list. */
    public int countGroup(String groupId) {
        String codes = data == null ? null : data.codeValues.get(groupId);
        return TextUtils.isEmpty(codes) ? 0 : codes.split(",").length;
    }

    /** The most stocks a list holds: a list's count reaching it is full. */
    public int indexOfGroup(String groupId) {
        return data == null ? new CustomStockData().maxStockCodes : data.maxStockCodes;
    }

    /** The codes sent to be taken off a list's server copy (DELSTKS), without the trailing comma. */
    public String getMpsData(Context context, String groupId, String codes) {
        return codes.endsWith(",") ? codes.substring(0, codes.length() - 1) : codes;
    }

    /** Whether the lists' names are edited and sent with them. */
    public boolean isGroupNameEnabled(Context context) {
        return context.getResources().getBoolean(com.drateto.function.BoolRes.IsOpenEditGroupName);
    }

    /** Reads a list again from what is stored. */
    public void refreshGroup(Context context, String groupId) {
        loadData(context);
    }

    public String[] getGroupStocks(Context context, String groupId) {
        return getCodes(context, groupId);
    }

    /** The serial and id of the lists in memory, for a report. */
    public String getDebugInfo() {
        return data == null ? "no lists loaded" : "gsn=" + data.gsn + ",account=" + data.account;
    }
}
