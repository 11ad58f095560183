package com.drateto.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pellaza.MyDrateto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import intent.ActionDispatcher;
import model.CustomStockStore;
import start.FreshProcess;
import start.StandIn;

/**
 * Editing a custom list, opened from the launcher logged in by its event (FinanceListEditManager): a
 * stock ticked off a list is taken out of it once the server took the list, and the store reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceListEditFromStandInTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void aStockTickedOffIsSavedOutOfTheList() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        tickOffTheSecondStock(main);
        main.getSupportActionBar().getCustomView().findViewById(IdRes2.actionbar_left).performClick();

        CustomStockStore store = new CustomStockStore();
        assertTrue(ContentHost.await(() -> store.loadData(main).codeValues.containsKey("1")
                && store.getCodes(main, "1").length == 2));
        assertArrayEquals(new String[]{"2330", "2454"}, store.getCodes(main, "1"));
    }

    /** The save of the edited list gets no answer in time: back can be pressed again, and the list is saved then. */
    @Test
    public void aSaveWithNoAnswerInTimeCanBeConfirmedAgain() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        tickOffTheSecondStock(main);
        View back = main.getSupportActionBar().getCustomView().findViewById(IdRes2.actionbar_left);
        standIn.manager.findSocket("S").requestTimeoutMs = 300;
        synchronized (standIn.servers.market) {
            back.performClick();
            assertTrue(ContentHost.await(back::isEnabled));
        }
        standIn.manager.findSocket("S").requestTimeoutMs = 30000;
        back.performClick();

        CustomStockStore store = new CustomStockStore();
        assertTrue(ContentHost.await(() -> store.loadData(main).codeValues.containsKey("1")
                && store.getCodes(main, "1").length == 2));
    }

    /** Logged in, the list "1" (2330, 2317, 2454) opened in its editor from its event, and 2317 ticked off. */
    private static void tickOffTheSecondStock(MyDrateto main) throws Exception {
        StandIn.login(main);
        main.getCustomStockSource().saveData(main, "1", "1:2330,2317,2454@", null);
        // the editor's event with the list, as the login manager and the widget's event send it
        Bundle config = new Bundle();
        config.putString("Gid", "1");
        config.putStringArray("GroupItemCode", main.getCustomStockSource().getCodes(main, "1"));
        config.putBundle("GroupItemData", new Bundle());
        ActionDispatcher.dispatch(main, "FinanceListEditManager", null, main, config);
        assertTrue(ContentHost.await(() -> main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame) instanceof FinanceListEditFragment));
        Fragment screen = main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);

        RecyclerView list = screen.getView().findViewWithTag("ListviewDrag");
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewWithTag("ImageDelete").performClick();
    }
}
