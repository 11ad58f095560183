/*
 * Tests FragmentLauncher.launch, which puts a page fragment into a content frame from a page
 * bundle holding FunctionType, FunctionEvent and a nested Config. One activity whose only view is
 * a FrameLayout with IdRes2.content_frame hosts two launches. The first is a menu page whose
 * config sets "Back" to false; the second is a stock page whose config omits that key. Popping the
 * back stack afterwards checks that the first page returns.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The route every menu entry ends in: a page bundle put into the content frame. */
@RunWith(RobolectricTestRunner.class)
public class FragmentLauncherTest {

    @Test
    public void aPageGetsItsConfigAndTheBackStackFollowsTheConfig() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // The frame must carry the same id that is passed to launch, or the fragment manager has
        // no container view to add into.
        frame.setId(IdRes2.content_frame);
        activity.setContentView(frame);
        FragmentManager fm = activity.getSupportFragmentManager();

        Bundle menuConfig = new Bundle();
        // "Back" set to false keeps this launch off the back stack, so the entry count stays 0.
        menuConfig.putBoolean("Back", false);
        Bundle menu = page("Menu", menuConfig);
        BaseFragment first = new BaseFragment();
        FragmentLauncher.launch(activity, fm, IdRes2.content_frame, menu, first, 0);
        // Idled so that any commit posted by launch has run before the frame is read.
        ShadowLooper.idleMainLooper();
        assertSame(first, fm.findFragmentById(IdRes2.content_frame));
        assertEquals(0, fm.getBackStackEntryCount());

        Bundle quoteConfig = new Bundle();
        quoteConfig.putString("stkID", "2330");
        BaseFragment quote = new BaseFragment();
        FragmentLauncher.launch(activity, fm, IdRes2.content_frame, page("StockDetail", quoteConfig), quote, 0);
        ShadowLooper.idleMainLooper();
        Fragment shown = fm.findFragmentById(IdRes2.content_frame);
        assertSame(quote, shown);
        // The page's tag is its event name, and its arguments are the Config contents, such as
        // "stkID". getPageArgs still exposes the outer bundle's FunctionEvent.
        assertEquals("StockDetail", shown.getTag());
        assertEquals("2330", shown.getArguments().getString("stkID"));
        assertEquals("StockDetail", quote.getPageArgs().getString("FunctionEvent"));
        // This config has no "Back" key, and the launch is expected to be stacked, giving one
        // entry.
        assertEquals(1, fm.getBackStackEntryCount());

        // Popping the single entry reverses the second launch and shows the same first page
        // instance again.
        assertTrue(fm.popBackStackImmediate());
        assertSame(first, fm.findFragmentById(IdRes2.content_frame));
    }

    /**
     * Builds a page bundle in the shape launch reads: FunctionType "EventManager", the event name,
     * and the page's own settings nested under "Config".
     */
    private static Bundle page(String event, Bundle config) {
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", event);
        args.putBundle("Config", config);
        return args;
    }
}
