// Stand-in for the chart engine's formula 203 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart203 {
    public static final String TITLE = "指標203";

    private TechChart203() {
    }
}
