// Stand-in for the chart engine's formula 102 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart102 {
    public static final String TITLE = "指標102";

    private TechChart102() {
    }
}
