// Stand-in for the chart engine's formula 107 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart107 {
    public static final String TITLE = "指標107";

    private TechChart107() {
    }
}
