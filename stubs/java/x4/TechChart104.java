// Stand-in for the chart engine's formula 104 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class TechChart104 {
    public static final String TITLE = "指標104";

    private TechChart104() {
    }
}
