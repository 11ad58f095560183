package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;

import constants.PrefKeys;

import app.plugin.ServiceLocator;

/**
 * Puts a screen into a container of the activity. A screen is named by an event type (the fragment
 * provider or the host makes it) or by the page bundle's FunctionEvent (the host's createTabFragment
 * makes it), or handed in ready made. The fragment gets the page's Config with FunctionType and
 * FunctionEvent added as its arguments. Config "Back" false keeps the screen off the back stack;
 * "AddFragment" true adds it over the container's content instead of replacing that. A screen opened
 * by its event type gets the type's ordinal as "EventType"; a screen given a stock list (ItemSet)
 * gets the position of each code in it (KEY_INDEX_MAP).
 */
public class FragmentLauncher {

    public static Fragment launch(Activity activity, FragmentManager fm, EnumSet.EventType type, Bundle config, int layoutId) {
        Fragment fragment = null;
        if (ServiceLocator.fragmentProvider != null) {
            fragment = ServiceLocator.fragmentProvider.createFragment(activity, type);
        }
        if (fragment == null && activity instanceof IFunction) {
            fragment = ((IFunction) activity).getFragmentFor(type);
        }
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", type.name());
        args.putInt("EventType", type.ordinal());
        if (config != null) {
            args.putBundle("Config", config);
        }
        return show(fm, layoutId, args, fragment);
    }

    public static Fragment launch(Activity activity, FragmentManager fm, int layoutId, Bundle args, Fragment fragment, int pageCode) {
        if (args == null) {
            args = new Bundle();
        }
        if (fragment == null && activity instanceof IFunction) {
            String event = args.getString("FunctionEvent");
            if (event != null) {
                fragment = ((IFunction) activity).createTabFragment(event, args.getBundle("Config"));
            }
            if (fragment == null && event != null) {
                fragment = createContentFragment(event);
            }
        }
        if (pageCode != 0) {
            args.putInt("PageCode", pageCode);
        }
        return show(fm, layoutId, args, fragment);
    }

    /** Shows a fragment made by the caller for an event type. */
    public static Fragment launch(Activity activity, FragmentManager fm, EnumSet.EventType type, Fragment fragment, Bundle config, int layoutId) {
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", type.name());
        args.putInt("EventType", type.ordinal());
        if (config != null) {
            args.putBundle("Config", config);
        }
        return show(fm, layoutId, args, fragment);
    }

    /** The same, with the page's title and page code kept in its arguments (ChargeNavigator.navigate). */
    public static Fragment launch(Activity activity, FragmentManager fm, EnumSet.EventType type, Fragment fragment,
                                  Bundle config, String title, int pageCode, int layoutId) {
        return ChargeNavigator.navigate(activity, fm, type, fragment, config, title, pageCode, layoutId);
    }

    /**
     * The content screens of this library that its own screens open by name (doFunctionEvent,
     * addFragment), when the product's createTabFragment has none: the fund search
     * (FondationListFragment, FondationEditFragment), its result list (FundQueryFragment), a fund's
     * detail (the fund lists), and the full pages of a stock's institutional investors and brokers
     * (the "see more" of their stock pages), the skin setting (the settings' first visit,
     * FingerTouchDialog), the rules to agree to (the login page, LoginManager), the warrant quotes' list
     * (StockOption: the call-app code WarrantQuotation, MyDrateto and TPLoginHelper), a news list's item (the portal's
     * news, FinanceNewsListFragment). Null for any other name.
     */
    public static Fragment createContentFragment(String event) {
        switch (event) {
            case "FondationQuery":
                return new com.drateto.function.fondation.FundQueryFragment();
            case "FondationQueryResult":
                return new com.drateto.function.fondation.FondationListFragment2();
            case "FundationItemDetailFrame":
                return new app.fund.detail.FundDetailFragment();
            case "NewStockDetail_NativeSpCorp":
                return new app.dividend.InstitutionalInvestorsFragment();
            case "NewStockDetail_NativeSpBroker":
                return new app.dividend.BrokersEntryExitFragment();
            case "SkinSetting":
                return new SkinSettingFragment();
            case "RuleConfirm":
                return new RuleConfirmFragment();
            case "StockOption":
                return new StockOptionSosFragment();
            case "FinanceNewsDetail":
                return new FinanceNewsDetailFragment();
            default:
                return null;
        }
    }

    static Fragment show(FragmentManager fm, int layoutId, Bundle args, Fragment fragment) {
        if (fragment == null || fm == null) {
            return null;
        }
        Bundle config = args.getBundle("Config");
        Bundle arguments = config != null ? new Bundle(config) : new Bundle();
        arguments.putString("FunctionType", args.getString("FunctionType", "EventManager"));
        arguments.putString("FunctionEvent", args.getString("FunctionEvent"));
        if (args.containsKey("PageCode")) {
            arguments.putInt("PageCode", args.getInt("PageCode"));
        }
        if (args.containsKey("EventType")) {
            arguments.putInt("EventType", args.getInt("EventType"));
        }
        ArrayList<STKItem> items = arguments.getParcelableArrayList(PrefKeys.KEY_ITEM_LIST);
        if (items != null && !arguments.containsKey(PrefKeys.KEY_INDEX_MAP)) {
            Bundle indexes = new Bundle();
            for (int i = items.size() - 1; i >= 0; i--) {
                indexes.putInt(items.get(i).code, i);
            }
            arguments.putBundle(PrefKeys.KEY_INDEX_MAP, indexes);
        }
        if (!fragment.isAdded() && !fm.isStateSaved()) {
            fragment.setArguments(arguments);
        }
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setPageArgs(arguments);
        }
        String tag = args.getString("FunctionEvent");
        FragmentTransaction transaction = fm.beginTransaction();
        if (arguments.getBoolean("AddFragment", false)) {
            transaction.add(layoutId, fragment, tag);
        } else {
            transaction.replace(layoutId, fragment, tag);
        }
        if (arguments.getBoolean("Back", true)) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
        return fragment;
    }
}
