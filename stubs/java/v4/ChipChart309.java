// Stand-in for the chart engine's formula 309 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart309 {
    public static final String TITLE = "指標309";

    private ChipChart309() {
    }
}
