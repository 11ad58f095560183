// Stand-in for the chart engine's formula 214 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class FinanceAnalysisFragment {
    public static final String TITLE = "指標214";

    private FinanceAnalysisFragment() {
    }
}
