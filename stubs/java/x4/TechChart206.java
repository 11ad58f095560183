// Stand-in for the chart engine's formula 206 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart206 {
    public static final String TITLE = "指標206";

    private TechChart206() {
    }
}
