// Stand-in for the chart engine's formula 323 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package v4;

public final class FinanceChart323 {
    public static final String TITLE = "指標323";

    private FinanceChart323() {
    }
}
