/*
 * Round-trips the process-wide ACCInfo singleton through a Parcel and a Bundle, and checks its
 * text lookups. Every test changes the singleton, so @Before writes its current state into a
 * parcel and @After reads that back through CREATOR. As the first test asserts, CREATOR fills the
 * same instance rather than building a new one.
 */
package com.drateto.securities.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings survive the parcel and bundle round trips the app saves them through. */
@RunWith(RobolectricTestRunner.class)
public class ACCInfoTest {
    /**
     * Pre-test state of the singleton; rewound and recycled after each test.
     */
    private Parcel shared;

    /** The settings are one instance for the process: later tests get them back as they were. */
    @Before
    public void keepTheSharedSettings() {
        shared = Parcel.obtain();
        ACCInfo.getInstance().writeToParcel(shared, 0);
    }

    @After
    public void putTheSharedSettingsBack() {
        // Writing left the position at the end, so it is rewound before reading.
        shared.setDataPosition(0);
        ACCInfo.CREATOR.createFromParcel(shared);
        shared.recycle();
    }

    @Test
    public void parcelGivesBackWhatWasWrittenDownToTheLastSlot() {
        ACCInfo info = ACCInfo.getInstance();
        ACCInfo.goSaveMarketType = "HK";
        info.setNewsIp("127.0.0.1");
        info.setLoginIDSaveImeiAndModel(true);
        info.setOpenBorrowSecurities(true);
        info.setOpenOverlayDetection(false);
        info.setTpProdId("P1");

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Clears the static field so the "HK" asserted afterwards can only come from the parcel.
        ACCInfo.goSaveMarketType = null;
        ACCInfo restored = ACCInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // CREATOR hands back the singleton itself, which is why tearDown can restore shared state
        // through it.
        assertSame(restored, ACCInfo.getInstance());
        assertEquals("HK", ACCInfo.goSaveMarketType);
        assertEquals("127.0.0.1", restored.getNewsIp());
        assertTrue(restored.isLoginIDSaveImeiAndModel());
        assertTrue(restored.isOpenBorrowSecurities());
        assertFalse(restored.isOpenOverlayDetection());
        assertEquals("P1", restored.getTPProdID());
    }

    @Test
    public void bundleKeepsTheUrlsUnderTheirNames() {
        Bundle saved = new Bundle();
        saved.putString("PersonalInfoUpdate_URL", "https://localhost/profile");
        saved.putString("GoOnlineOpenAccount_URL", "https://localhost/open");
        ACCInfo info = ACCInfo.getInstance();
        // Reads the URLs from the bundle keys, and toBundle must write them back under the same
        // keys.
        info.restoreFromBundle(saved);

        Bundle again = info.toBundle();
        assertEquals("https://localhost/profile", again.getString("PersonalInfoUpdate_URL"));
        assertEquals("https://localhost/open", again.getString("GoOnlineOpenAccount_URL"));
    }

    @Test
    public void textsComeFromTheMessageTableAndFallBackToTheDefault() {
        assertEquals(Message.getInstance().get("OK"), ACCInfo.getString("OK"));
        assertEquals(Message.getInstance().get("OK"), ACCInfo.getPairValue("OK", "none"));
        // An unknown key returns the caller's fallback from getPairValue, while getMessage returns
        // an empty string.
        assertEquals("none", ACCInfo.getPairValue("NO_SUCH_KEY", "none"));
        assertEquals("", ACCInfo.getMessage("NO_SUCH_KEY"));
    }
}
