// Stand-in for the chart engine's formula 312 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart312 {
    public static final String TITLE = "指標312";

    private ChipChart312() {
    }
}
