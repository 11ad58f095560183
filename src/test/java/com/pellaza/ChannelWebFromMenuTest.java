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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import intent.ActionDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.FreshProcess;

/**
 * The channel page of the bottom bar's smart order button (BUTTOM_CHANNEL_SMARTORDER, through the menus'
 * route): the product's channel screen (FbsChannelWebFragment) loads the page the settings give its
 * channel, with the app's parameters; the page's script bridge (window.drateto) opens the app's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelWebFromMenuTest {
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
