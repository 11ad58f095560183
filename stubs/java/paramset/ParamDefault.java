// Stand-in for the chart engine's first deduction period (the engine is not served): a list row of
// periods; the popup keeps the second period (ParamCopy) at or below it.
package paramset;

import x4.TechParam;

public class ParamDefault extends TechParam {
    public ParamDefault() {
        super("ParamDefault", 1, "4|扣抵一：%s日|20|||5/10/20/60/120/240");
    }
}
