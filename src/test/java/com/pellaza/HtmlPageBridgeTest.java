/*
 * Opens the account HTML page through a Host activity that records every bundle passed to
 * onSaveArgs. Each test calls the web view's "external" JavaScript interface directly and checks
 * the FunctionEvent of the last recorded bundle. Host installs MainMenuHandler as the static
 * ServiceLocator.fragmentProvider before its own creation and asks a fresh MyDrateto for tab
 * fragments. The test instance keeps the provider it found and puts it back after each test, so
 * later tests see the original one. ShadowLooper.idleMainLooper runs the posted work after each
 * step.
 */
package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.account.bridge.MainMenuHandler;
import app.plugin.ServiceLocator;

import com.drateto.function.IdRes2;
import com.drateto.function.StockDetailFromStandInTest;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.widget.DratetoWebViewExt;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account HTML page (ShowHtmlPage, through the product's route) hands its web view the app's
 * bridge as window.external: a page action the page's script calls opens that page of the app
 * (the mail page: the personal message list).
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlPageBridgeTest {
    /** The main activity with the product's routes; it keeps the page bundles it is handed. */
    public static class Host extends StockDetailFromStandInTest.Main {
        /**
         * The list is kept in call order; the first entry is the ShowHtmlPage bundle the test
         * itself passes, and later entries come from page actions.
         */
        final List<Bundle> opened = new ArrayList<>();

        /**
         * The provider is set before super.onCreate so that anything the creation looks up already
         * finds MainMenuHandler.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // the fragment provider MyDrateto registers at its start
            ServiceLocator.fragmentProvider = new MainMenuHandler(this);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onSaveArgs(Bundle args) {
            // Recording happens before forwarding, so every bundle is listed whether the test or a
            // page action opened it.
            opened.add(args);
            super.onSaveArgs(args);
        }

        @Override
        public Fragment createTabFragment(String functionEvent, Bundle extra) {
            // A plain MyDrateto with no lifecycle is used only for its event-to-fragment mapping;
            // the fragment is shown in this Host.
            return new MyDrateto().createTabFragment(functionEvent, extra);
        }
    }

    /**
     * JUnit makes a new instance for each test, so this captures the provider before that test's
     * Host replaces it.
     */
    private final app.plugin.FunctionFragmentProvider provider = ServiceLocator.fragmentProvider;

    @After
    public void tearDown() {
        ServiceLocator.fragmentProvider = provider;
    }

    @Test
    public void aPageActionOpensTheAppsPage() {
        // The HTML is set on the shared accounts singleton before the page opens, so the page has
        // content to load.
        UserGroup.getInstance().getAccountsObject().setHtmlData("<body><p>Account notice</p>");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", "ShowHtmlPage");
        args.putBundle("Config", new Bundle());
        host.onSaveArgs(args);
        // Runs the queued fragment transaction, so the content frame holds the page before the
        // test looks it up.
        ShadowLooper.idleMainLooper();

        Fragment page = host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        WebView web = findWebView((ViewGroup) page.getView());
        // The shadow returns the object registered under the name "external", which the page's
        // script sees as window.external.
        DratetoWebViewExt.ExternalInterface external = (DratetoWebViewExt.ExternalInterface) shadowOf(web).getJavascriptInterface("external");
        external.doAction("mail_cmoney");
        // The action's navigation is posted, so the looper must run before the last recorded
        // bundle is read.
        ShadowLooper.idleMainLooper();

        // Reading the last entry skips the ShowHtmlPage bundle at index 0.
        assertEquals("PersonalMessageList", host.opened.get(host.opened.size() - 1).getString("FunctionEvent"));
    }

    /** A report action (orderReport:FUNCTION) opens the report page it names, as the channel pages' bridge does. */
    @Test
    public void aReportActionOpensTheReportPage() {
        UserGroup.getInstance().getAccountsObject().setHtmlData("<body><p>Account notice</p>");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", "ShowHtmlPage");
        args.putBundle("Config", new Bundle());
        host.onSaveArgs(args);
        ShadowLooper.idleMainLooper();

        Fragment page = host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        WebView web = findWebView((ViewGroup) page.getView());
        ((DratetoWebViewExt.ExternalInterface) shadowOf(web).getJavascriptInterface("external")).doAction("orderReport:OrderReport");
        ShadowLooper.idleMainLooper();

        assertEquals("OrderReport", host.opened.get(host.opened.size() - 1).getString("FunctionEvent"));
    }

    /**
     * A depth-first search in child order that returns the first WebView found, or null when the
     * tree holds none.
     */
    private static WebView findWebView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return (WebView) group.getChildAt(i);
            }
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView found = findWebView((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
