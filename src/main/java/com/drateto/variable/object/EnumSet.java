package com.drateto.variable.object;

/**
 * The app's shared enumerations: the screens and events a menu entry can open (EventType), the
 * notifications passed through the observer bus (ObserverType) and the kinds of custom stock list
 * (CustomListType). Event names are also looked up by name, so the names are part of the
 * configuration.
 */
public class EnumSet {

    public enum EventType {
        MENU, CUSTOM_FUNCTION, LOGIN_MANAGER, CHARGE, STOCK_DETAIL, STOCK_DETAIL_V3_PAGE, F10, RT_DIAGRAM,
        TECHNIQUE_DIAGRAM, TREND_ANALYSIS, FINANCE_ANALYSIS, MINUTE_PRICE, TRANSACTIONDETAIL, BEST_FIVE_FRAME,
        DETAIL_QUOTE_FRAME, STOCK_NOTE, STOCK_NEWS_LIST, FUNDATION_INFO, FONDATION_LIST_EDIT,
        FINANCE_LIST_MANAGERV2, FINANCE_LIST_MANAGER_V3, FINANCE_LIST_MANAGER_SIMPLE_V3,
        FINANCE_LIST_MANAGER_BIG_QUOTE_V3, ALERT_NOTIFICATION, SO_ORDER, SUB_BROKERAGE_ORDER,
        TRADERISKAGREEMENT, PREVENT_MONITOR_DECLARE, USAGE_PERMISSION_DESCRIPTION,
        // the screens of the fragment provider (MainMenuHandler.createFragment)
        WEB_AUCTION, ODDLOT_ORDER, ELEC_VOTE, FO_ORDER_FUTURE, FO_ORDER_OPTION, GO_ORDER, EO_ORDER, EO_ORDER_FUTURE,
        PERSONAL_INFO, ACCOUNT_EDITOR, ACCOUNT_MANAGER, SHOW_HTML_PAGE, ACCOUNTS, ACCOUNTS_DETAIL, DRATETO_CHANNEL,
        FINGER_TOUCH_ACCOUNT, FINGER_TOUCH, SHOW_TRADE_WEBURL
    }

    public enum ObserverType {
        WINDOW_CHANGE, WINDOW_TOUCH, STOCK_CHANGE, STOCK_PUSH, AVGPRICE_NOTIFY, NOTIFICATION_RECEIVER,
        NOTIFICATION_WINDOW_CHANGE, NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL, NEWSTOCKDETAIL_SCROLLY_NOTIFY
    }

    public enum CustomListType {
        ALL, DRATETO
    }
}
