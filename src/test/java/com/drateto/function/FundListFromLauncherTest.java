package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.fondation.FondationEditFragment;
import com.drateto.function.fondation.FondationListFragment;
import com.drateto.function.fondation.FundQueryFragment;
import com.pellaza.MyDrateto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.plugin.ServiceLocator;
import start.FreshProcess;
import start.StandIn;
import storage.PreferenceStore;

/**
 * The user's funds from the launcher's routes: the menu's fund entry (FundationInfoFrame, the event type
 * FUNDATION_INFO that a fund added from the search returns to) shows the user's fund list, whose query button
 * opens the fund search; FondationListEdit (FONDATION_LIST_EDIT) lists the user's saved funds by the names the
 * stand-in quote server gives for their ids (AFList stks).
 */
@RunWith(RobolectricTestRunner.class)
public class FundListFromLauncherTest {
    private StandIn standIn;
    private MyDrateto main;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
        main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        StandIn.login(main);
        // the user's fund list as the fund detail's add keeps it
        PreferenceStore store = new PreferenceStore(main);
        store.load();
        store.putString(ServiceLocator.pluginApi.getUserId() + "_FondationList", "F002");
    }

    @After
    public void tearDown() {
        standIn.stop();
        FreshProcess.reset();
    }

    @Test
    public void theFundListAndItsEditorOpenFromTheirRoutes() throws Exception {
        open("FundationInfoFrame");
        assertTrue(ContentHost.await(() -> shown() instanceof FondationListFragment && shown().getView() != null));
        assertEquals("FUNDATION_INFO", shown().getTag());
        RecyclerView list = shown().getView().findViewById(R.id.recyclerview);
        assertTrue(ContentHost.await(() -> list.getChildCount() > 0));
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn).performClick();
        assertTrue(ContentHost.await(() -> shown() instanceof FundQueryFragment));

        open("FondationListEdit");
        assertTrue(ContentHost.await(() -> shown() instanceof FondationEditFragment && shown().getView() != null));
        assertEquals("FONDATION_LIST_EDIT", shown().getTag());
        RecyclerView funds = shown().getView().findViewById(R.id.recyclerView);
        assertTrue(ContentHost.await(() -> funds.getAdapter().getItemCount() == 2 && funds.getChildCount() == 2));
        assertTrue(ContentHost.texts(funds.getChildAt(0)).contains("Asia Bond Fund"));
    }

    private void open(String event) {
        Bundle page = new Bundle();
        page.putString("FunctionType", "EventManager");
        page.putString("FunctionEvent", event);
        page.putBundle("Config", new Bundle());
        main.onSaveArgs(page);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }
}
