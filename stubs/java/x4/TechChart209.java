// Stand-in for the chart engine's formula 209 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart209 {
    public static final String TITLE = "指標209";

    private TechChart209() {
    }
}
