/*
 * Drives TechFormulaSettings with a Robolectric activity as its Context. The first test edits the
 * first chart's first parameter in a ParamSettingPopup and confirms. It then checks that a fresh
 * TechFormulaSettings reads the new value and keeps the second at its default. The second test
 * writes the TD_preferences keys directly, the sub list as raw bytes, and checks the parsed lists,
 * the sub-type cycle and formula lookup.
 */
package app.peldevex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.drateto.function.IdRes2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import diagram.DiagramListener;
import storage.PreferenceStore;
import x4.TechParam;

/**
 * A chart's parameters changed in the parameter popup are kept by TechFormulaSettings and read back
 * by the next chart; the formula lists of the older byte form are still read.
 */
@RunWith(RobolectricTestRunner.class)
public class TechFormulaSettingsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aParameterTypedInThePopupIsSavedForTheNextChart() {
        TechFormulaSettings settings = new TechFormulaSettings(activity);
        settings.initCharts();
        TechParam param = settings.getChart(0, 0);
        assertEquals("5", param.getValue(0));

        // Starts at -1, so reading 0 later proves onDiagramAction was called with code 0.
        final int[] action = {-1};
        DiagramListener listener = new DiagramListener() {
            public void onDiagramAction(int diagramType, int code) {
                action[0] = code;
            }

            public void onSettingsSaved(int token, int status) {
            }
        };
        // The selection joins index 0 with the same suffix the preference keys use.
        String selection = "0_" + ParamSuffixHelper.getSuffix();
        ParamSettingPopup popup = new ParamSettingPopup(activity, listener, 6, 0,
                TechFormulaSettings.selectedFormulas[0], settings, param.getKey(), selection, param, "MA", 0);
        popup.showPopup(activity.getWindow().getDecorView(), 600, 800);
        // The popup is found through Robolectric's record of the latest PopupWindow, not through
        // the ParamSettingPopup object.
        PopupWindow window = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        View content = window.getContentView();

        EditText first = (EditText) content.findViewById(IdRes2.pnl_param).findViewById(IdRes2.edt_param_value);
        // Only the first field of pnl_param is typed into. The second keeps its default "10", as
        // the read-back below checks.
        first.requestFocus();
        first.setText("30");
        content.findViewById(IdRes2.dialog_button_confirm).performClick();

        assertEquals(0, action[0]);
        // A new instance, not the edited one, shows that the confirmed value reached the stored
        // preferences.
        TechFormulaSettings next = new TechFormulaSettings(activity);
        next.initCharts();
        assertEquals("30", next.getChart(0, 0).getValue(0));
        assertEquals("10", next.getChart(0, 0).getValue(1));
    }

    @Test
    public void listsOfTheByteFormAreReadAndTheSubChartsCycle() {
        PreferenceStore prefs = new PreferenceStore(activity);
        prefs.open("TD_preferences");
        String suffix = ParamSuffixHelper.getSuffix();
        prefs.putString("TechParam_String_PreferredMain_" + suffix, "5,4");
        // The main list is stored as comma text under its String key. The sub list is stored in
        // the byte form, ids 9, 10 and 11 as the characters of a String.
        prefs.putString("TechParam_PreferredSub_" + suffix, new String(new byte[] {9, 10, 11}));
        // Flushed before TechFormulaSettings is built, since its constructor reads the lists.
        prefs.flush();

        TechFormulaSettings settings = new TechFormulaSettings(activity);
        assertEquals(2, settings.formulaLists[0].size());
        assertEquals(5, settings.formulaLists[0].get(0).formulaId);
        assertEquals(3, settings.formulaLists[1].size());
        // getNextSubType steps through the sub list in order: 9 gives 10, the last (11) wraps to
        // 9, and an id not in the list (42) also gives the first, 9.
        assertEquals(10, settings.getNextSubType(9));
        assertEquals(9, settings.getNextSubType(11));
        assertEquals(9, settings.getNextSubType(42));
        // id 42 is served by the formula of id 8
        assertEquals(201, settings.findFormula((byte) 42).code);
    }
}
