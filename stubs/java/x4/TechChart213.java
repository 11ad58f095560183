// Stand-in for the chart engine's formula 213 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart213 {
    public static final String TITLE = "指標213";

    private TechChart213() {
    }
}
