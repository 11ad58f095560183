// Stand-in for the chart engine's formula 212 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart212 {
    public static final String TITLE = "指標212";

    private TechChart212() {
    }
}
