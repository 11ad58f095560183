// Stand-in for the chart engine's builder of a formula's units (the engine is not served): each
// build gives a fresh parameter set of the formula's definition.
package x4;

public class TechChartBuilder {
    private final String key;
    private final int category;
    private final String definition;

    /** A null definition builds nothing (a formula with no parameters). */
    public TechChartBuilder(String key, int category, String definition) {
        this.key = key;
        this.category = category;
        this.definition = definition;
    }

    public TechParam build() {
        return definition == null ? null : new TechParam(key, category, definition);
    }
}
