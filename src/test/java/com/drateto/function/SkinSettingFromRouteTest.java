package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drateto.variable.object.PreferenceKeys;
import com.drateto.widget.DratetoTabLayoutV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import storage.PreferenceStore;

/**
 * The skin setting, opened by its name as the settings' first visit opens it (SkinSetting): it shows
 * the enabled skins with the stored one selected, and a skin picked is the one stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinSettingFromRouteTest {
    @Test
    public void theSkinPickedIsStored() {
        StockDetailFromStandInTest.Main main = Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).setup().get();
        PreferenceStore store = new PreferenceStore(main);
        store.load();
        store.putInt(PreferenceKeys.skinSetting, 1);
        Fragment shown = open(main);
        DratetoTabLayoutV2 tabs = shown.getView().findViewById(IdRes2.tabs);
        // the skins enabled by default (2,1,3,0), the stored one (1) selected
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());

        tabs.getTabAt(2).select();
        store.load();
        assertEquals(3, store.getInt(PreferenceKeys.skinSetting, 0));
    }

    /** The pages' adapter telling of a change keeps the skins' own tabs (their image and text). */
    @Test
    public void theTabsKeepTheirOwnViewsWhenThePagesChange() {
        Fragment shown = open(Robolectric.buildActivity(StockDetailFromStandInTest.Main.class).setup().get());
        DratetoTabLayoutV2 tabs = shown.getView().findViewById(IdRes2.tabs);
        ((ViewPager) shown.getView().findViewById(IdRes2.viewpager)).getAdapter().notifyDataSetChanged();
        assertEquals(4, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(0).getCustomView());
    }

    /** Opens the skin setting by its name, as the settings' first visit does. */
    private static Fragment open(StockDetailFromStandInTest.Main main) {
        Bundle config = new Bundle();
        config.putBoolean("fromMode", false);
        Bundle page = new Bundle();
        page.putString("FunctionType", "EventManager");
        page.putString("FunctionEvent", "SkinSetting");
        page.putBundle("Config", config);
        main.onSaveArgs(page);
        ShadowLooper.idleMainLooper();

        Fragment shown = main.getSupportFragmentManager().findFragmentById(IdRes2.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof SkinSettingFragment);
        return shown;
    }
}
