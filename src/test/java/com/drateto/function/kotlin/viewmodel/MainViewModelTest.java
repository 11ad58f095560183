/*
 * Checks that MainViewModel.onPush reads sub-brokerage status pushes only when they name the
 * current product, and that for a refused market it posts an alert bundle and a reason. The model
 * reads the static AppSettings product ID and US type, so the test sets both before building it.
 */
package com.drateto.function.kotlin.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;

import com.drateto.variable.object.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Sub-brokerage status pushes: only this product's are read, and a refused market is announced. */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {

    @Test
    public void aRefusedMarketInThisProductsPushIsAnnouncedAndOtherProductsPushesAreIgnored() {
        AppSettings.prodID = "QA";
        AppSettings.USType = "2"; // already the state a refusal maps to: no quote sockets switch
        MainViewModel model = new MainViewModel(RuntimeEnvironment.getApplication(), new SavedStateHandle());

        // The "@OTHER" target differs from prodID "QA", so this push must leave the message
        // LiveData empty.
        model.onPush("@OTHER", "USP", "M=USS|NYSE|BAN|BAN");
        // Runs any work the push queued on the main looper before the LiveData is read.
        ShadowLooper.idleMainLooper();
        assertNull(model.getMessageLive().getValue());

        // Same USS entry, now aimed at "@QA"; its last field, BAN, is what the reason LiveData and
        // the extra bundle are expected to hold.
        model.onPush("@QA", "USP", "T=1;M=USS|NYSE|BAN|BAN");
        ShadowLooper.idleMainLooper();
        Bundle alert = model.getMessageLive().getValue();
        assertEquals("US", alert.getString("MarketType"));
        assertEquals("您的即時美股報價權限已失效, 詳情請洽券商。", alert.getString("Message"));
        assertEquals("BAN", model.getReasonLive().getValue());
        assertEquals("BAN", AppSettings.extraBundle.getString("USS"));
        // USType stays "2" because the refusal's state equals the one set before the push.
        assertEquals("2", AppSettings.USType);
    }
}
