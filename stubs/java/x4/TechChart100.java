// Stand-in for the chart engine's formula 100 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart100 {
    public static final String TITLE = "指標100";

    private TechChart100() {
    }
}
