/*
 * Implements FunctionFragmentProvider as a do-nothing provider: it creates no fragment, handles no
 * event, and its reset and resume hooks are empty.
 */
package app.plugin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;

public class EmptyFragmentProvider implements FunctionFragmentProvider {
    /**
     * Returns null for every event type, so callers must check before using the fragment.
     */
    @Override
    public Fragment createFragment(Activity activity, EnumSet.EventType eventType) {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean handleEvent(Activity act, String phoneSn, String rid, IFunction function, Bundle bundle) {
        // Always reports false; nothing is handled.
        return false;
    }

    @Override
    public void onFragmentResumed() {
    }
}
