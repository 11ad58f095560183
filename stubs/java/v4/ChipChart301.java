// Stand-in for the chart engine's formula 301 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart301 {
    public static final String TITLE = "指標301";

    private ChipChart301() {
    }
}
