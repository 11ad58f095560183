// Stand-in for the chart engine's formula 105 (the engine is not served): only the title the
// formula lists (app.peldevex.TechFormulaSettings) show for it.
package x4;

public final class DetailQuoteFragment {
    public static final String TITLE = "指標105";

    private DetailQuoteFragment() {
    }
}
