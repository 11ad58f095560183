/*
 * Holds the string keys that values are stored under. Most keys equal their constant's name, but
 * several constants share a value. CURRENT_ITEM, ITEM, KEY_ITEM, STK_ITEM and stkItemKey are all
 * "STK_ITEM". ITEM_LIST and KEY_ITEM_LIST are both "ItemSet", and ITEM_POSITION and KEY_POSITION
 * are both "ItemPosition". Constants with one value address the same slot, so a value written
 * under one is read under the others. A new key should reuse an existing value only when it means
 * the same thing.
 */
package constants;

/**
 * Keys of the values the screens keep in AppContext.data and in their argument bundles. Each key is
 * its own name, but for the stock detail screen's shared (composite) bundle, which is its page
 * arguments: the stock list and position under the names the routes give them (ItemSet,
 * ItemPosition), the shown stock under one name for all its pages.
 */
public final class PrefKeys {
    public static final String ANNOUNCEMENT = "ANNOUNCEMENT";
    public static final String CODE = "CODE";
    public static final String CODE_INDEX = "CODE_INDEX";
    public static final String COMPOSITE_INFO = "COMPOSITE_INFO";
    public static final String CURRENT_ITEM = "STK_ITEM";
    public static final String CURRENT_POSITION = "CURRENT_POSITION";
    public static final String DETAIL_DATA = "DETAIL_DATA";
    public static final String DETAIL_EXTRA = "DETAIL_EXTRA";
    public static final String DETAIL_HEIGHT = "DETAIL_HEIGHT";
    public static final String DOWN_CURRENT_PAGE = "DOWN_CURRENT_PAGE";
    public static final String EVENT_BUNDLE = "EVENT_BUNDLE";
    public static final String GROUP_LIST = "GROUP_LIST";
    public static final String HAS_ANNOUNCEMENT = "HAS_ANNOUNCEMENT";
    public static final String ITEM = "STK_ITEM";
    /**
     * "ItemSet" and "ItemPosition" are the names the routes give the stock list and its position,
     * so changing these values stops those entries from being found.
     */
    public static final String ITEM_LIST = "ItemSet";
    public static final String ITEM_POSITION = "ItemPosition";
    public static final String ITEM_SUMMARY = "ITEM_SUMMARY";
    public static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    public static final String KEY_CUSTOM_FLAG = "KEY_CUSTOM_FLAG";
    public static final String KEY_EXTRA_BUNDLE = "KEY_EXTRA_BUNDLE";
    public static final String KEY_FIRST_RUN = "KEY_FIRST_RUN";
    public static final String KEY_INDEX_MAP = "KEY_INDEX_MAP";
    public static final String KEY_ITEM = "STK_ITEM";
    public static final String KEY_ITEM_LIST = "ItemSet";
    /**
     * Not the same slot as KEY_POSITION: its value is its own name, "KEY_ITEM_POSITION", not
     * "ItemPosition".
     */
    public static final String KEY_ITEM_POSITION = "KEY_ITEM_POSITION";
    /**
     * Likewise kept apart from KEY_ITEM_LIST, whose value is "ItemSet". STK_ITEM_LIST is a third,
     * separate slot.
     */
    public static final String KEY_ITEM_SET = "KEY_ITEM_SET";
    public static final String KEY_POSITION = "ItemPosition";
    public static final String KEY_SOURCE = "KEY_SOURCE";
    public static final String KEY_STOCK_CODE = "KEY_STOCK_CODE";
    public static final String KEY_STOCK_NAME = "KEY_STOCK_NAME";
    public static final String LOGIN_MESSAGE = "LOGIN_MESSAGE";
    public static final String LOGIN_REQUIRED = "LOGIN_REQUIRED";
    public static final String NOTICE_SHOWN = "NOTICE_SHOWN";
    public static final String NOTIFY_CHANGE = "NOTIFY_CHANGE";
    public static final String NOTIFY_STOCK_CHANGE = "NOTIFY_STOCK_CHANGE";
    public static final String PENDING_MESSAGE = "PENDING_MESSAGE";
    public static final String RANGE_CODE_INDEX = "RANGE_CODE_INDEX";
    public static final String RESTORE_FLAG = "RESTORE_FLAG";
    public static final String RTD_WINDOW_STATUS = "RTD_WINDOW_STATUS";
    public static final String SCROLL_Y = "SCROLL_Y";
    public static final String STK_ITEM = "STK_ITEM";
    public static final String STK_ITEM_INDEX = "STK_ITEM_INDEX";
    public static final String STK_ITEM_LIST = "STK_ITEM_LIST";
    public static final String STOCK_INDEX = "STOCK_INDEX";
    public static final String STOCK_ITEM = "STOCK_ITEM";
    public static final String STOCK_ITEMS = "STOCK_ITEMS";
    public static final String STOCK_ITEM_STRINGS = "STOCK_ITEM_STRINGS";
    public static final String STOCK_LIST = "STOCK_LIST";
    public static final String UP_CURRENT_PAGE = "UP_CURRENT_PAGE";
    public static final String WINDOW_STATUS = "WINDOW_STATUS";
    /**
     * The only key in lower camel case. Its value matches its name exactly, and lookups are
     * case-sensitive.
     */
    public static final String braumLogin = "braumLogin";
    public static final String stkItemKey = "STK_ITEM";

    private PrefKeys() {
    }
}
