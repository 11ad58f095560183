/*
 * Keeps menu items in named groups, built from text lines such as "LIST=Buy,B01;Sell,S01", and
 * carries them through Java serialization or an Android Parcel. parseMenuLine splits a line,
 * putMenuItem builds a MenuItem whose stock type and transaction-area flag come from the group
 * name, and insertItem stores it, replacing any item in that group with the same command code.
 * Lookups by code or name scan every group in HashMap order. The Parcel form is the type string,
 * the group count, then each group key followed by its typed item list; writing and reading must
 * keep that exact order.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccountMenuHelper implements Serializable, Parcelable {
    private static final long serialVersionUID = -421445868091646377L;

    /**
     * Rebuilds a helper through the Parcel constructor, which reads the type and then the groups
     * in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<AccountMenuHelper> CREATOR = new Parcelable.Creator<AccountMenuHelper>() {
        @Override
        public AccountMenuHelper createFromParcel(Parcel source) {
            return new AccountMenuHelper(source);
        }

        @Override
        public AccountMenuHelper[] newArray(int size) {
            return new AccountMenuHelper[size];
        }
    };

    public String type;
    /**
     * Group name to its items; a list's order is display order and each item's position field is
     * meant to match its index.
     */
    public Map<String, List<MenuItem>> itemGroups = new HashMap<String, List<MenuItem>>();

    public AccountMenuHelper() {
    }

    public AccountMenuHelper(Parcel parcel) {
        type = parcel.readString();
        itemGroups = this.readItemGroups(parcel, MenuItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        this.writeItemGroups(dest, flags, itemGroups);
    }

    public void addItem(String group, MenuItem item) {
        insertItem(group, item, -1);
    }

    /**
     * An index of -1 appends; any other index must lie between 0 and the list size after the
     * replacement step, or ArrayList.add throws IndexOutOfBoundsException. A null or blank group
     * or a null item is ignored.
     */
    public void insertItem(String group, MenuItem item, int index) {
        if (group == null || group.trim().equals("") || item == null) {
            return;
        }

        List<MenuItem> items;

        if (itemGroups.containsKey(group) == false) {
            items = new ArrayList<MenuItem>();
            itemGroups.put(group, items);
        } else {
            items = itemGroups.get(group);
        }

        // Drops the first existing item with the same command code, so a code appears once per
        // group; breaking right after the remove keeps the for-each loop from touching the changed
        // list again.
        for (MenuItem i : items) {
            if (i.itemCommandCode.equals(item.itemCommandCode)) {
                items.remove(i);
                break;
            }
        }
        // Position is the list size after the replacement step, whatever index is given. Example:
        // group holds A,B; adding B again removes B, gives position 1, and appends, leaving A,B.
        item.position = items.size();

        if (index == -1) {
            items.add(item);
        } else {
            items.add(index, item);
        }
    }

    /**
     * Group must not be null, because both the MenuItem constructor and isTransactionAreaList call
     * equals on it. A null or blank name adds nothing.
     */
    public void putMenuItem(String group, String name, String code) {
        if (name == null || name.trim().equals("")) {
            return;
        }

        MenuItem item = new MenuItem(group);
        item.itemName = name;
        item.itemCommandCode = code;
        item.isPositionTransactionArea = this.isTransactionAreaList(group);
        addItem(group, item);
    }

    /**
     * Only the text between the first and second "=" is read as items. Example:
     * "LIST=Buy,B01;Sell,S01" adds Buy/B01 and Sell/S01 to LIST. A piece without a comma, such as
     * "Buy" or "Buy,", is skipped, and a third comma field is ignored.
     */
    public void parseMenuLine(String value) {
        if (value == null || value.trim().equals("") || value.indexOf("=") < 0) {
            return;
        }

        String[] parts = value.split("=");
        String menuGroup = parts[0];
        // "LIST=" splits into one part because split drops trailing empty strings, so nothing is
        // added.
        if (parts.length > 1) {
            String[] groups = parts[1].split(";");
            for (String group : groups) {
                String[] items = group.split(",");
                if (items.length > 1) {
                    this.putMenuItem(menuGroup, items[0], items[1]);
                }
            }
        }
    }

    public void removeItem(String group, String code) {
        if (group == null || group.trim().equals("")) {
            return;
        }

        if (code == null || code.equals("")) {
            return;
        }

        // The code must exist in some group before anything is removed; if it is found only in
        // another group, the loop below still finds nothing to remove in this group.
        MenuItem item = this.findItem(code);
        if (item == null) {
            return;
        }

        for (Map.Entry<String, List<MenuItem>> entryValue : itemGroups.entrySet())
        {
            String key = entryValue.getKey();

            if (key.equals(group)) {
                List<MenuItem> items = itemGroups.get(key);
                boolean isRemoved = false;
                Iterator<MenuItem> iterator = items.iterator();
                // Every item in the group with this code is removed, not just the first.
                while (iterator.hasNext()) {
                    if (iterator.next().itemCommandCode.equals(code)) {
                        iterator.remove();
                        isRemoved = true;
                    }
                }

                // renumber the remaining items
                if (isRemoved) {
                    // Positions are rewritten as 0, 1, 2 and so on so they match list indexes
                    // again after the gap.
                    int position = 0;
                    for (MenuItem i : items) {
                        i.position = position;
                        position++;
                    }
                }
                return;
            }
        }
    }

    /**
     * The first argument is compared against itemCommandCode, and every matching item in every
     * group gets the new command.
     */
    public void updateItemCommand(String menuType, String itemCommand) {
        for (Map.Entry<String, List<MenuItem>> entryValue : itemGroups.entrySet())
        {
            List<MenuItem> group = entryValue.getValue();
            for (MenuItem item : group) {
                if (item.itemCommandCode.equals(menuType)) {
                    item.itemCommand = itemCommand;
                }
            }
        }
    }

    /**
     * Null or blank codes return null. When a code sits in several groups, which one is returned
     * depends on HashMap iteration order.
     */
    public MenuItem findItem(String code) {
        if (code == null || code.trim().equals("")) {
            return null;
        }

        for (Map.Entry<String, List<MenuItem>> entryValue : itemGroups.entrySet())
        {
            List<MenuItem> items = entryValue.getValue();
            for (MenuItem item : items) {
                if (item.itemCommandCode.equals(code)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Unlike findItem, only null is rejected, so an empty code can match items still holding the
     * constructor's empty default.
     */
    public MenuItem findItemByCode(String code) {
        if (code == null) {
            return null;
        }
        for (Map.Entry<String, List<MenuItem>> entryValue : itemGroups.entrySet()) {
            List<MenuItem> items = entryValue.getValue();
            for (MenuItem item : items) {
                if (item.itemCommandCode.equals(code)) {
                    return item;
                }
            }
        }
        return null;
    }

    public MenuItem findByCode(String code) {
        return findItemByCode(code);
    }

    public MenuItem findByName(String name) {
        return findItemByName(name);
    }

    public List<MenuItem> getItems(String group) {
        return getGroupItems(group);
    }

    /**
     * Matches on itemName despite the parameter name; null or empty returns null.
     */
    public MenuItem findItemByName(String code) {
        if (TextUtils.isEmpty(code))
            return null;
        for (Map.Entry<String, List<MenuItem>> entryValue : itemGroups.entrySet()) {
            List<MenuItem> items = entryValue.getValue();
            for (MenuItem item : items) {
                if (item.itemName.equals(code)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * True only for the five T-prefixed groups: TLIST, TGLIST, TELIST, TFOLIST and TILIST. A null
     * name throws NullPointerException.
     */
    public boolean isTransactionAreaList(String groupName) {
        return (groupName.equals(GroupName.TLIST)
                || groupName.equals(GroupName.TGLIST)
                || groupName.equals(GroupName.TELIST)
                || groupName.equals(GroupName.TFOLIST)
                || groupName.equals(GroupName.TILIST));
    }

    /**
     * A null or blank group gives a new empty list, but an unknown group gives null from the map,
     * so callers must check for null.
     */
    public List<MenuItem> getGroupItems(String group)
    {
        List<MenuItem> result = new ArrayList<MenuItem>();

        if (group == null || group.trim().equals("")) {
            return result;
        }
        return itemGroups.get(group);
    }

    /**
     * The key is the text before the first "="; HKSTK is not accepted here even though MenuItem
     * maps it to a stock type. Example: "MENU=x" is true, "HKSTK=x" is false.
     */
    public static boolean isMenuListKey(String source) {
        if (source == null || source.trim().equals("") || source.indexOf("=") < 0) {
            return false;
        }
        String key = source.substring(0, source.indexOf("="));
        if (!(key.equals(GroupName.ELIST)
                || key.equals(GroupName.FOLIST)
                || key.equals(GroupName.FUND)
                || key.equals(GroupName.GLIST)
                || key.equals(GroupName.HKLIST)
                || key.equals(GroupName.LIST)
                || key.equals(GroupName.MENU)
                || key.equals(GroupName.STKLIST)
                || key.equals(GroupName.TELIST)
                || key.equals(GroupName.TFOLIST)
                || key.equals(GroupName.TGLIST)
                || key.equals(GroupName.TLIST)
                || key.equals(GroupName.ILIST)
                || key.equals(GroupName.TILIST)
                || key.equals(GroupName.NLIST)
        )) {
            return false;
        }
        return true;
    }

    /**
     * readItemGroups reads these values back in the same order, so the two methods must change
     * together.
     */
    public void writeItemGroups(Parcel dest, int flags, Map<String, List<MenuItem>> itemGroups) {
        dest.writeInt(itemGroups.size());

        for (Map.Entry<String, List<MenuItem>> entry : itemGroups.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeTypedList(entry.getValue());
        }
    }

    public Map<String, List<MenuItem>> readItemGroups(Parcel parcel, Creator<MenuItem> creator) {
        int size = parcel.readInt();
        // Sized with the group count so the map needs no rehashing while it is filled.
        Map<String, List<MenuItem>> result = new HashMap<String, List<MenuItem>>(size);
        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            List<AccountMenuHelper.MenuItem> value = new ArrayList<AccountMenuHelper.MenuItem>();
            value = parcel.createTypedArrayList(creator);
            result.put(key, value);
        }
        return result;
    }

    /**
     * Each item belongs to the group named by menuType; itemCommandCode is the key used for
     * replacement, removal and lookup.
     */
    public static class MenuItem implements Serializable, Parcelable {
        private static final long serialVersionUID = -5261811622074153401L;
        public MenuStockType menuStockType;
        public String menuType;
        public String itemName;
        public String itemCommand;
        public String itemCommandCode;
        public boolean isPositionTransactionArea;
        public int position;

        /**
         * Defaults to empty strings so the equals calls in lookups do not hit null on unset
         * fields; position stays 0 until insertItem sets it.
         */
        public MenuItem(String menuType) {
            this.setStockTypeFromMenuType(menuType);
            this.menuType = menuType;
            this.itemName = "";
            this.itemCommand = "";
            this.itemCommandCode = "";
            this.isPositionTransactionArea = false;
        }

        /**
         * A T-prefixed group shares the stock type of its plain counterpart, and HKSTK shares HK
         * with HKLIST; any other name, the empty string included, gives UNDEFINE.
         */
        private void setStockTypeFromMenuType(String menuType) {
            if (menuType.equals(AccountMenuHelper.GroupName.LIST) || menuType.equals(AccountMenuHelper.GroupName.TLIST)) {
                this.menuStockType = MenuStockType.SO;
            } else if (menuType.equals(AccountMenuHelper.GroupName.FOLIST) || menuType.equals(AccountMenuHelper.GroupName.TFOLIST)) {
                this.menuStockType = MenuStockType.FO;
            } else if (menuType.equals(AccountMenuHelper.GroupName.GLIST) || menuType.equals(AccountMenuHelper.GroupName.TGLIST)) {
                this.menuStockType = MenuStockType.GO;
            } else if (menuType.equals(AccountMenuHelper.GroupName.ELIST) || menuType.equals(AccountMenuHelper.GroupName.TELIST)) {
                this.menuStockType = MenuStockType.EO;
            } else if (menuType.equals(AccountMenuHelper.GroupName.HKLIST) || menuType.equals(AccountMenuHelper.GroupName.HKSTK)) {
                this.menuStockType = MenuStockType.HK;
            } else if (menuType.equals(AccountMenuHelper.GroupName.ILIST) || menuType.equals(AccountMenuHelper.GroupName.TILIST)) {
                this.menuStockType = MenuStockType.IO;
            } else {
                this.menuStockType = MenuStockType.UNDEFINE;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The stock type goes out as its ordinal and is read back with values(), so the
            // MenuStockType constants must keep the same order on both sides.
            dest.writeInt(this.menuStockType.ordinal());
            dest.writeString(this.menuType);
            dest.writeString(this.itemName);
            dest.writeString(this.itemCommand);
            dest.writeString(this.itemCommandCode);
            // Written with writeValue as a boxed Boolean, so the reader must use readValue, not
            // readInt.
            dest.writeValue(this.isPositionTransactionArea);
            dest.writeInt(this.position);
        }

        public static final Creator<MenuItem> CREATOR = new Creator<MenuItem>() {
            @Override
            public MenuItem createFromParcel(Parcel source) {
                // The empty group name first sets UNDEFINE; the stored ordinal read next
                // overwrites it.
                MenuItem item = new MenuItem("");
                item.menuStockType = MenuStockType.values()[source.readInt()];
                item.menuType = source.readString();
                item.itemName = source.readString();
                item.itemCommand = source.readString();
                item.itemCommandCode = source.readString();
                // The field order here must match writeToParcel exactly, since a Parcel holds no
                // field names.
                item.isPositionTransactionArea = (boolean) source.readValue(Boolean.class.getClassLoader());
                item.position = source.readInt();
                return item;
            }

            @Override
            public MenuItem[] newArray(int size) {
                return new MenuItem[size];
            }
        };
    }

    /**
     * UNDEFINE comes first, so a default-constructed ordinal of 0 maps to it.
     */
    public enum MenuStockType implements Parcelable {
        UNDEFINE,
        SO,
        FO,
        GO,
        EO,
        HK,
        IO;

        public static final Parcelable.Creator<MenuStockType> CREATOR = new Creator<MenuStockType>() {
            @Override
            public MenuStockType createFromParcel(Parcel source) {
                // An ordinal outside the constant range throws ArrayIndexOutOfBoundsException.
                return values()[source.readInt()];
            }

            @Override
            public MenuStockType[] newArray(int size) {
                return new MenuStockType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }

    /**
     * Group keys as they appear before "=" in menu lines; the T-prefixed names are the
     * transaction-area groups.
     */
    public static class GroupName {
        public static final String NLIST = "NLIST";
        public static final String LIST = "LIST";
        public static final String TLIST = "TLIST";
        public static final String FOLIST = "FOLIST";
        public static final String TFOLIST = "TFOLIST";
        public static final String GLIST = "GLIST";
        public static final String TGLIST = "TGLIST";
        public static final String ELIST = "ELIST";
        public static final String TELIST = "TELIST";
        public static final String STKLIST = "STKLIST";
        //HK
        public static final String HKLIST = "HKLIST";
        public static final String HKSTK = "HKSTK";
        //Fund
        public static final String FUND = "FUND";
        // IO
        public static final String ILIST = "ILIST";
        public static final String TILIST = "TILIST";
        //MENU
        public static final String MENU = "MENU";
    }
}
