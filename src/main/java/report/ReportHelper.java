package report;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateto.variable.object.IFunction;

/**
 * Opens a trade report page (orders, deals) that a web page asks for: the page's value names the
 * function, which the host opens as an EventManager event.
 */
public final class ReportHelper {
    private ReportHelper() {
    }

    public static void openReport(Activity activity, String function) {
        if (!(activity instanceof IFunction) || TextUtils.isEmpty(function)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", function);
        ((IFunction) activity).onSaveArgs(bundle);
    }
}
