// Stand-in for the chart engine's formula 324 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class FinanceChart324 {
    public static final String TITLE = "指標324";

    private FinanceChart324() {
    }
}
