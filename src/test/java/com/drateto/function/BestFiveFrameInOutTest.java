/*
 * Builds a BestFiveFrame in a bare FragmentActivity, with a stock item in its arguments and a
 * proxy host, then reads the in/out texts and the progress bar. A first item with volumes 1 and 2
 * checks the shares. A second item, with market type 05, is pushed through onStkItemChanged and
 * onFrameUpdate to check the index case. AppSettings.refreshCount is set to 1 for the test.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.STKItem;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The in/out bar of the best five frame (percent layouts): the inner and outer volumes as shares
 * floored to whole percents that add up to 100; an index shows no shares.
 */
@RunWith(RobolectricTestRunner.class)
public class BestFiveFrameInOutTest {

    /**
     * refreshCount is a static field shared by every test in the process, so it is put back to 0
     * after each one.
     */
    @After
    public void tearDown() {
        AppSettings.refreshCount = 0;
    }

    @Test
    public void sharesOfInnerAndOuterVolumeAndNoneForAnIndex() {
        AppSettings.refreshCount = 1;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        // The frame is added to the container by this id, so the content view must carry
        // IdRes2.content_frame.
        content.setId(IdRes2.content_frame);
        activity.setContentView(content);
        STKItem item = item("2330", "01", "1", "2");
        BestFiveFrame frame = new BestFiveFrame();
        Bundle args = new Bundle();
        args.putParcelable("stkItem", item);
        frame.setArguments(args);
        // A proxy host where every boolean method returns false and every other method returns
        // null, so any host call the frame makes does nothing.
        frame.MainHost = (IFunction) Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[]{IFunction.class},
                (proxy, method, a) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // commitNow creates the frame at once; idling the main looper then runs anything it posted
        // while starting.
        activity.getSupportFragmentManager().beginTransaction().add(IdRes2.content_frame, frame).commitNow();
        ShadowLooper.idleMainLooper();

        TextView in = frame.getView().findViewById(R.id.best_five_frame_view_text_in);
        TextView out = frame.getView().findViewById(R.id.best_five_frame_view_text_out);
        ProgressBar bar = frame.getView().findViewById(R.id.best_five_frame_view_progress_bar_in_out);
        // Inner 1 of 3 is 33.3%, floored to 33; the outer share is then 67, so the two add up to
        // 100. The bar's progress is the inner percent times 100, which gives 3300.
        assertEquals("33%", in.getText().toString());
        assertEquals("67%", out.getText().toString());
        assertEquals(3300, bar.getProgress());

        frame.onStkItemChanged(item("0000", "05", "300", "700"));
        // Called after the item change so that the views show the new item.
        frame.onFrameUpdate();
        // Code 0000 with market type 05 is the index case: both texts show --%, yet the bar still
        // follows the volumes, 300 of 1000 being 30%, so progress is 3000.
        assertEquals("--%", in.getText().toString());
        assertEquals("--%", out.getText().toString());
        assertEquals(3000, bar.getProgress());
    }

    /**
     * Fills only what the frame reads here: code, market type, exchange TW and the two volumes as
     * strings.
     */
    private static STKItem item(String code, String marketType, String in, String out) {
        STKItem item = new STKItem();
        item.code = code;
        item.marketType = marketType;
        item.exchangeCode = "TW";
        item.inVolume = in;
        item.outVolume = out;
        return item;
    }
}
