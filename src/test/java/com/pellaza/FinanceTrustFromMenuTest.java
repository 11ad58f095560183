/*
 * Registers one signed-in user with an IP, starts MyDrateto and dispatches the robot advisor's
 * menu code. It then checks the fragment in the content frame and the exact URL its web view
 * loaded.
 */
package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drateto.function.IdRes2;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.fubon.securities.fbcode;

import intent.ActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import start.FreshProcess;

/**
 * The robot advisor from the main activity's menu entry (MENU_FBS_ROBOT): the advisor's dashboard
 * page, asked for the signed-in user (the encoded id and the user's IP in its address).
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceTrustFromMenuTest {
    @Before
    public void setUp() {
        // Both setUp and tearDown reset the process and clear the user group, so no user or state
        // carries between tests.
        FreshProcess.reset();
        UserGroup.clearAll();
        UserInfo user = new UserInfo("A123456789", "Tester");
        // This IP is the value the loaded URL must carry in its ip parameter.
        user.setIp("10.1.2.3");
        UserGroup.getInstance().add(user);
    }

    @After
    public void tearDown() {
        UserGroup.clearAll();
        FreshProcess.reset();
    }

    @Test
    public void theMenuEntryOpensTheDashboardForTheUser() {
        MyDrateto main = Robolectric.buildActivity(MyDrateto.class).setup().get();
        // The dispatch queues the fragment change, and idling the main looper commits it before
        // the lookup.
        ActionDispatcher.dispatch(main, "MENU_FBS_ROBOT", null, main, null);
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof FinanceTrustFragment);

        WebView page = shown.getView().findViewById(R.id.webview);
        // The id parameter is the user id passed through fbcode.encode, so the expected URL is
        // built with the same encoder, and the whole string must match.
        assertEquals("https://advisor.example/FTRAdvisors/FTR_Dashboard.aspx?id=" + fbcode.encode("A123456789") + "&source=a&ip=10.1.2.3",
                shadowOf(page).getLastLoadedUrl());
    }
}
