// Stand-in for the chart engine's formula 304 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class ChipChart304 {
    public static final String TITLE = "指標304";

    private ChipChart304() {
    }
}
