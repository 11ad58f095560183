// Stand-in for the chart engine's second deduction period (the engine is not served): a list row of
// periods; the popup keeps it at or below the first (ParamDefault).
package paramset;

import x4.TechParam;

public class ParamCopy extends TechParam {
    public ParamCopy() {
        super("ParamCopy", 1, "4|扣抵二：%s日|10|||5/10/20/60/120/240");
    }
}
