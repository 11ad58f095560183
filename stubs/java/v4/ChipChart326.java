// Stand-in for the chart engine's formula 326 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart326 {
    public static final String TITLE = "指標326";

    private ChipChart326() {
    }
}
