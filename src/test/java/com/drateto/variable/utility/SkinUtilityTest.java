package com.drateto.variable.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import com.drateto.variable.object.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import skin.ColorKeys;
import skin.SkinMode;
import skin.ThemeColors;

/** Keys named for what they colour give the skin's colours: light text on the dark skin, dark on the light one; up red, down green. */
@RunWith(RobolectricTestRunner.class)
public class SkinUtilityTest {

    @After
    public void restore() {
        AppSettings.groupCode = null;
        AppSettings.setLoginType(SkinMode.a);
    }

    @Test
    public void namedKeysFollowTheSkin() {
        AppSettings.groupCode = null;
        AppSettings.setLoginType(SkinMode.a);
        int darkPage = SkinUtility.getSkinColor(ColorKeys.pageBackground);
        int darkText = SkinUtility.getSkinColor(ColorKeys.neutralText);
        assertEquals(darkPage, SkinUtility.getColor(ColorKeys.PAGE_BACKGROUND));
        assertNotEquals(Color.BLACK, darkText);

        AppSettings.setLoginType(SkinMode.b);
        assertEquals(Color.WHITE, SkinUtility.getSkinColor(ColorKeys.pageBackground));
        assertNotEquals(darkText, SkinUtility.getSkinColor(ColorKeys.neutralText));
        // an unnamed key keeps the light skin's own fallback
        assertEquals(Color.WHITE, SkinUtility.getSkinColor("no such key"));

        // products outside the skin prefix keep the dark skin whatever the login type
        AppSettings.groupCode = "X1";
        assertEquals(darkPage, SkinUtility.getSkinColor(ColorKeys.pageBackground));
        assertEquals(Color.red(SkinUtility.getSkinColor(ThemeColors.UP_COLOR)) > 0xC0, true);
        assertEquals(Color.green(SkinUtility.getSkinColor(ThemeColors.DOWN_COLOR)) > 0xC0, true);
    }
}
