// Stand-in for the chart engine's formula 215 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart215 {
    public static final String TITLE = "指標215";

    private TechChart215() {
    }
}
