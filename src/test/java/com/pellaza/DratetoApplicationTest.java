/*
 * Checks that the application Robolectric creates from the manifest is DratetoApplication. It also
 * checks that starting it copied resource strings into AppSettings and the product id into
 * ACCInfo, and turned on the limit-up trade flag in Properties.
 */
package com.pellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.variable.object.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DratetoApplicationTest {
    @Test
    public void startFromManifestSetsSettingsFromResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DratetoApplication);
        assertEquals(app.getString(R.string.app_pid), AppSettings.groupCode);
        // product_type must be a numeric string; otherwise parseInt throws and the test fails.
        assertEquals(Integer.parseInt(app.getString(R.string.product_type)), AppSettings.selectedPage);
        assertEquals(app.getString(R.string.setting_directory), AppSettings.channelId);
        // The group key is "G:" followed by app_pid and app_sn, joined with no separator.
        assertEquals("G:" + app.getString(R.string.app_pid) + app.getString(R.string.app_sn), AppSettings.buildGroupKey());
        assertEquals(AppSettings.groupCode, ACCInfo.getInstance().getTPProdID());
        assertTrue(Properties.getInstance().isLimitUpTradeEnabled);
    }
}
