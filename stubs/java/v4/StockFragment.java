// Stand-in for the chart engine's formula 306 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class StockFragment {
    public static final String TITLE = "指標306";

    private StockFragment() {
    }
}
