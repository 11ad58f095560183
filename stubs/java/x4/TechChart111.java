// Stand-in for the chart engine's formula 111 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart111 {
    public static final String TITLE = "指標111";

    private TechChart111() {
    }
}
