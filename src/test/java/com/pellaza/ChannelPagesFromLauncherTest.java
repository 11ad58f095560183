package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drateto.function.ContentHost;
import com.drateto.function.IdRes2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.fubon.securities.fbcode;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import intent.ActionDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.FreshProcess;
import start.StandIn;

/**
 * The channel pages: the bottom bar's smart order button (BUTTOM_CHANNEL_SMARTORDER, through the menus'
 * route) opens the product's channel screen (FbsChannelWebFragment), which loads the page the settings give
 * its channel with the app's parameters, and whose script bridge (window.drateto) opens the app's pages;
 * the fund portal (FbsNewPortalFund, as the quotes page's fund tab opens it) adds the user's parameters of
 * FbsExtraParamWebFragment (date, EC-KEY, FBSID) to its page's.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPagesFromLauncherTest {
    /** The launcher activity; it keeps the page bundles it is handed. */
    public static class Main extends MyDrateto {
        final List<Bundle> opened = new ArrayList<>();

        @Override
        public void onSaveArgs(Bundle args) {
            opened.add(args);
            super.onSaveArgs(args);
        }
    }

    @After
    public void tearDown() {
        FreshProcess.reset();
    }

    @Test
    public void theChannelPageLoadsAndItsBridgeOpensTheAppsPage() throws Exception {
        FreshProcess.reset();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ActionDispatcher.dispatch(main, "BUTTOM_CHANNEL_SMARTORDER", null, main, null);
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof FbsChannelWebFragment);
        assertTrue(ContentHost.texts(main.getSupportActionBar().getCustomView()).contains("雲端智慧"));

        WebView page = findWebView((ViewGroup) shown.getView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/Channel/SMARTORDER?org=") && url.contains("&channel=SMARTORDER"));

        // the page posts a click of the mail page
        Object bridge = shadowOf(page).getJavascriptInterface("drateto");
        Method post = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, "{\"cmd\":\"click\",\"type\":\"mail_cmoney\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("PersonalMessageList", main.opened.get(main.opened.size() - 1).getString("FunctionEvent"));
    }

    /** The smart order button opens its channel page once: the route hands the host no second page for the button's code. */
    @Test
    public void theSmartOrderButtonOpensOnlyItsChannelPage() throws Exception {
        FreshProcess.reset();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        int before = main.opened.size();
        assertTrue(ActionDispatcher.dispatch(main, "BUTTOM_CHANNEL_SMARTORDER", null, main, null));
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.opened.size() - before);
        assertEquals("DratetoChannel", main.opened.get(before).getString("FunctionEvent"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame) instanceof FbsChannelWebFragment);
    }

    /** The fund portal's page carries the user's parameters and the server clock's date (from the quote server's time stamp). */
    @Test
    public void theFundPortalPageCarriesTheUsersParameters() throws Exception {
        FreshProcess.reset();
        UserGroup.clearAll();
        UserGroup.getInstance().add(new UserInfo("A123456789", "Tester"));
        StandIn standIn = StandIn.connect("S");
        try {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            // the bundle of the quotes page's fund tab (VallaVioFragment)
            Bundle open = new Bundle();
            open.putString("FunctionType", "EventManager");
            open.putString("FunctionEvent", "FbsNewPortalFund");
            Bundle config = new Bundle();
            config.putString("name", "基金理財");
            config.putString("code", "fund@Y@Y");
            config.putBoolean("AppendFbsExtraParam", true);
            open.putBundle("Config", config);
            main.onSaveArgs(open);
            ShadowLooper.idleMainLooper();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
            String url = shadowOf(findWebView((ViewGroup) shown.getView())).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:18080/Channel/fund?org=") && url.contains("&channel=fund&date="));
            String date = url.substring(url.indexOf("&date=") + 6, url.indexOf("&EC-KEY="));
            assertTrue(url, url.endsWith("&EC-KEY=" + fbcode.encode("A123456789," + date.substring(2)) + "&FBSID=" + fbcode.encode("A123456789")));
            long at = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date).getTime();
            assertTrue(url, Math.abs(at - System.currentTimeMillis()) < 60_000);
        } finally {
            standIn.stop();
            UserGroup.clearAll();
        }
    }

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
