package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.fondation.FondationListFragment2;
import com.drateto.function.fondation.FundQueryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fund.detail.FundDetailFragment;
import start.StandIn;

/**
 * The fund search, opened by its name as the fund lists open it: a name searched shows the funds the
 * stand-in quote server finds (AFList), and a tapped fund opens its detail with its quote (AFData).
 */
@RunWith(RobolectricTestRunner.class)
public class FundSearchFromStandInTest {
    private StandIn standIn;

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void aSearchedNameListsItsFundsAndATappedOneOpensItsDetail() throws Exception {
        standIn = StandIn.connect("S");
        StockDetailFromStandInTest.Main main = Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).setup().get();
        Bundle page = new Bundle();
        page.putString("FunctionType", "EventManager");
        page.putString("FunctionEvent", "FondationQuery");
        page.putBundle("Config", new Bundle());
        main.doFunctionEvent(page);
        assertTrue(ContentHost.await(() -> shown(main) instanceof FundQueryFragment));

        RecyclerView list = search(main, "growth");
        assertEquals("Taiwan Growth Fund", ContentHost.texts(list.getChildAt(0)).get(0));

        tap(list.getChildAt(0));
        assertTrue(ContentHost.await(() -> shown(main) instanceof FundDetailFragment));
        TextView price = shown(main).getView().findViewById(IdRes2.price);
        assertTrue(ContentHost.await(() -> price.getText().toString().equals("24.18")));
    }

    /** On the fund search (FundQueryFragment shown): a name searched; the list of the one fund found (FondationListFragment2). */
    static RecyclerView search(androidx.fragment.app.FragmentActivity main, String name) throws InterruptedException {
        View query = shown(main).getView();
        query.findViewById(IdRes2.right_bt).performClick(); // search by name
        ((EditText) query.findViewById(IdRes2.editText)).setText(name);
        query.findViewById(IdRes2.query_bt).performClick();
        assertTrue(ContentHost.await(() -> shown(main) instanceof FondationListFragment2));
        RecyclerView list = shown(main).getView().findViewById(IdRes2.recyclerview);
        assertTrue(ContentHost.await(() -> list.getChildCount() == 1));
        return list;
    }

    /** A tap (down and up) in the middle of a list's row. */
    static void tap(View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View list = (View) row.getParent();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Fragment shown(androidx.fragment.app.FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
