// Stand-in for the chart engine's formula 2 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package ui;

public final class DialogUtil {
    public static final String TITLE = "指標2";

    private DialogUtil() {
    }
}
