/*
 * Drives the main activity through the futures adviser menu route and checks the page that the
 * grid's first entry opens. Each test resets process state, then connects through StandIn before
 * it runs, and stops and resets again afterwards. A test dispatches the menu action and waits,
 * through ContentHost.await, for the content frame to hold the expected fragment. It then clicks
 * grid item 0 and waits until the web view's last loaded URL is index.html under the files
 * directory. The second test first stores a value under the DATE_EDDA.zip preference key.
 */
package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import intent.ActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.drateto.trade.setup.TradeUtility;

import start.FreshProcess;
import start.StandIn;

/**
 * The futures adviser area from the main activity's menu entry (MENU_Future_Adviser_Area): it lists
 * the area's entries, and its conditional orders page fetches its page template from the stand-in
 * trading server's file service (GETFILE), unzips it and shows its index page.
 */
@RunWith(RobolectricTestRunner.class)
public class FutureAdviserFromStandInTest {
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Resetting before connecting keeps state from an earlier test in the same JVM out of this
        // one.
        FreshProcess.reset();
        standIn = StandIn.connect("S", "P", "p");
    }

    @After
    public void tearDown() {
        standIn.stop();
        // The order is stop, then reset, so the next test's setUp starts from a cleared process.
        FreshProcess.reset();
    }

    @Test
    public void theConditionalOrdersPageShowsTheFetchedTemplate() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        ActionDispatcher.dispatch(main, "MENU_Future_Adviser_Area", null, main, null);
        // The dispatch does not swap the fragment at once, so this polls until the content frame
        // holds the adviser fragment.
        assertTrue(ContentHost.await(() -> shown(main) instanceof FutureAdviserFragment));
        GridView areas = shown(main).getView().findViewById(IdRes2.content);
        // The area must list exactly two entries; a missing or extra entry fails here.
        assertEquals(2, areas.getAdapter().getCount());

        // The row view comes from the adapter and is not attached to the grid; performItemClick
        // only passes it to the item listener with position 0.
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0); // condition_order
        assertTrue(ContentHost.await(() -> shown(main) instanceof TemplateWebFragment));
        WebView page = ContentHost.webView(shown(main).getView());
        File index = new File(main.getFilesDir(), "future_consulter/index.html");
        assertTrue(ContentHost.await(() -> ("file://" + index.getPath()).equals(shadowOf(page).getLastLoadedUrl())));
        // Checking for the page's own text shows that the unzip wrote the fetched content and not
        // just an empty file.
        assertTrue(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8).contains("Futures adviser: conditional orders"));
    }

    /** A listed template held at its listed version is not fetched again; the changed one's index page still shows. */
    @Test
    public void theFetchedTemplateShowsWhenAnotherListedTemplateIsUnchanged() throws Exception {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        TradeUtility.getPreferenceStore(main).putString("DATE_EDDA.zip", "20261201090000");
        ActionDispatcher.dispatch(main, "MENU_Future_Adviser_Area", null, main, null);
        assertTrue(ContentHost.await(() -> shown(main) instanceof FutureAdviserFragment));
        GridView areas = shown(main).getView().findViewById(IdRes2.content);
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0); // condition_order
        assertTrue(ContentHost.await(() -> shown(main) instanceof TemplateWebFragment));
        WebView page = ContentHost.webView(shown(main).getView());
        File index = new File(main.getFilesDir(), "future_consulter/index.html");
        // This test checks only the loaded URL and not the file's text.
        assertTrue(ContentHost.await(() -> ("file://" + index.getPath()).equals(shadowOf(page).getLastLoadedUrl())));
    }

    /**
     * Returns null while the frame is empty; the await lambdas rely on instanceof being false for
     * null.
     */
    private static Fragment shown(MyDrateto main) {
        return main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
    }

}
