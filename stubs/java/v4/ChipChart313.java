// Stand-in for the chart engine's formula 313 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart313 {
    public static final String TITLE = "指標313";

    private ChipChart313() {
    }
}
