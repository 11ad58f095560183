// Stand-in for the chart engine's formula 307 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart307 {
    public static final String TITLE = "指標307";

    private ChipChart307() {
    }
}
