// Stand-in for the chart engine's formula 335 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class AlertNotificationFragment {
    public static final String TITLE = "指標335";

    private AlertNotificationFragment() {
    }
}
