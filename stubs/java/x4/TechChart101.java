// Stand-in for the chart engine's formula 101 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart101 {
    public static final String TITLE = "指標101";

    private TechChart101() {
    }
}
