package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.PrefsUtil;
import com.pellaza.MyDrateto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.login.flow.LoginManager;
import config.BuildFlags;
import start.FreshProcess;

/**
 * The charge screen (the CHARGE event type, as the start and the trade-risk agreement open it) in this
 * build, whose settings let no plan be picked (CHARGE_SETTING=N): it applies the plan saved on the
 * device and hands the host the login manager's server selection (GetServer), which opens the login manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeFromStartTest {
    @After
    public void tearDown() {
        BuildFlags.setCharge(0);
        FreshProcess.reset();
    }

    @Test
    public void theSavedPlanIsAppliedAndTheServerSelectionOpens() {
        FreshProcess.reset();
        MyDrateto host = Robolectric.buildActivity(MyDrateto.class).setup().get();
        PrefsUtil.putString(host, "charge", "1");
        Bundle config = new Bundle();
        config.putBoolean("Back", false);
        Fragment charge = FragmentLauncher.launch(host, host.getSupportFragmentManager(), EnumSet.EventType.CHARGE, config, IdRes2.content_frame);
        assertTrue(charge instanceof ChargeFragment);
        ShadowLooper.idleMainLooper();

        assertEquals(1, BuildFlags.getCharge());
        assertEquals(TelecomCharge.fromIndex(1), AppSettings.telecomCharge);
        Fragment shown = host.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof LoginManager);
        assertEquals("LOGIN_MANAGER", shown.getArguments().getString("FunctionEvent"));
    }
}
