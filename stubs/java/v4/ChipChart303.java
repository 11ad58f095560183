// Stand-in for the chart engine's formula 303 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart303 {
    public static final String TITLE = "指標303";

    private ChipChart303() {
    }
}
