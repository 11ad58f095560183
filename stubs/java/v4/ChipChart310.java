// Stand-in for the chart engine's formula 310 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart310 {
    public static final String TITLE = "指標310";

    private ChipChart310() {
    }
}
