package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drateto.variable.object.EnumSet;

/**
 * Opens the pages of the start and charge flow (risk agreements, declarations, usage permission)
 * that the caller makes itself, through FragmentLauncher. The title and page code are kept with the
 * page's arguments.
 */
public class ChargeNavigator {

    public static Fragment navigate(Activity activity, FragmentManager fm, EnumSet.EventType type, Fragment fragment,
                                    Bundle config, String title, int pageCode, int layoutId) {
        Bundle args = config != null ? config : new Bundle();
        if (title != null) {
            args.putString("Title", title);
        }
        if (pageCode != 0) {
            args.putInt("PageCode", pageCode);
        }
        return FragmentLauncher.launch(activity, fm, type, fragment, args, layoutId);
    }

    public static Fragment switchFragment(Activity activity, FragmentManager fm, EnumSet.EventType type, Fragment fragment,
                                          Bundle config, String title, int pageCode, int layoutId) {
        return navigate(activity, fm, type, fragment, config, title, pageCode, layoutId);
    }
}
