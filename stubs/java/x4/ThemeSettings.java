// Stand-in for the chart engine's formula 4 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class ThemeSettings {
    public static final String TITLE = "指標4";

    private ThemeSettings() {
    }
}
