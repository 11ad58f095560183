package app.dividend.intent;

import android.app.Activity;
import android.os.Bundle;

import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import intent.StockNavigation;

/** The stock pages' navigation (intent.StockNavigation) under the name the company pages call it by. */
public class AdjornalNavigator extends StockNavigation {
    public static void addToCustomList(Activity activity, IFunction host, Bundle args, STKItem item, boolean notify) {
        addToCustom(activity, host, args, item, notify);
    }
}
