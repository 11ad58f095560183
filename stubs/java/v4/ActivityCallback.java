// Stand-in for the chart engine's formula 322 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ActivityCallback {
    public static final String TITLE = "指標322";

    private ActivityCallback() {
    }
}
