// Stand-in for the chart engine's formula 317 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart317 {
    public static final String TITLE = "指標317";

    private ChipChart317() {
    }
}
