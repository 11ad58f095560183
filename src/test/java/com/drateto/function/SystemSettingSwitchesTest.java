/*
 * Checks that the system settings' risky switch sides (screen kept on, K bar off) ask in a dialog
 * first and that the answer decides both the saved preference and the side the switch shows. setUp
 * hosts a SystemSettingFragment in a bare FragmentActivity's content frame and gathers its
 * SwitchButtons in view-tree order, and the test picks them by index. saved reads the preference
 * store afresh, and click presses a dialog's button by its text and then runs the main looper so
 * the answer's handlers finish before the asserts.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drateto.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import storage.PreferenceStore;

/**
 * The system settings' switches: the side that costs (screen kept on) or hides data (K bar off)
 * asks first; the answer decides what is saved and what the switch shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingSwitchesTest {
    private FragmentActivity activity;
    private List<SwitchButton> switches = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(IdRes2.content_frame);
        activity.setContentView(content);
        SystemSettingFragment fragment = new SystemSettingFragment();
        // commitNow attaches the fragment at once, so getView is ready for collect on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, fragment).commitNow();
        // Depth-first order makes the indices follow the layout: 0 is the screen switch, 2 the K
        // bar switch.
        collect(fragment.getView(), SwitchButton.class, switches);
    }

    @Test
    public void riskySidesAskAndTheAnswerIsKept() {
        SwitchButton screenMode = switches.get(0), kBar = switches.get(2);

        // Turning the K bar on asks nothing, so the value is saved at once.
        kBar.switchToOn();
        assertTrue(saved("kBarShowEnable"));
        kBar.switchToOff();
        click(ShadowDialog.getLatestDialog(), "取消");
        assertTrue(saved("kBarShowEnable"));
        assertEquals(View.VISIBLE, kBar.getOnLayout().getVisibility());
        kBar.switchToOff();
        click(ShadowDialog.getLatestDialog(), "確認");
        assertFalse(saved("kBarShowEnable"));

        screenMode.switchToOn();
        // Cancelling the dialog counts as a refusal: nothing is saved, the switch stays off and
        // the window does not get FLAG_KEEP_SCREEN_ON.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(saved("screenOn"));
        assertEquals(View.VISIBLE, screenMode.getOffLayout().getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        screenMode.switchToOn();
        click(ShadowDialog.getLatestDialog(), "確認");
        assertTrue(saved("screenOn"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * A new store is loaded on each call, so it reads what the fragment last wrote rather than a
     * cached value.
     */
    private boolean saved(String key) {
        PreferenceStore store = new PreferenceStore(activity);
        store.load();
        return store.getBoolean(key, false);
    }

    private static void click(Dialog dialog, String text) {
        List<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), TextView.class, views);
        for (TextView v : views) {
            // The button must also be clickable, which skips any plain label carrying the same
            // text; contentEquals compares against a CharSequence that may not be a String.
            if (text.contentEquals(v.getText()) && v.isClickable()) {
                v.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Stops descending at a match, so views nested inside a matched view are not collected.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
