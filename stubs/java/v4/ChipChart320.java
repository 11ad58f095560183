// Stand-in for the chart engine's formula 320 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart320 {
    public static final String TITLE = "指標320";

    private ChipChart320() {
    }
}
