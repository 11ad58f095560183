/*
 * Declares creating a fragment for an event type, handling a function event with its bundle, and
 * reset and resume hooks; EmptyFragmentProvider implements it with empty answers.
 */
package app.plugin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.IFunction;

public interface FunctionFragmentProvider {
    Fragment createFragment(Activity activity, EnumSet.EventType eventType);
    void reset();
    boolean handleEvent(Activity act, String phoneSn, String rid, IFunction function, Bundle bundle);
    void onFragmentResumed();
}
