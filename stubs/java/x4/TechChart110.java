// Stand-in for the chart engine's formula 110 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart110 {
    public static final String TITLE = "指標110";

    private TechChart110() {
    }
}
