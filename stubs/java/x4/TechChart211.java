// Stand-in for the chart engine's formula 211 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart211 {
    public static final String TITLE = "指標211";

    private TechChart211() {
    }
}
