package resource;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class LayoutResources {
    public static final int actionbar_style_simple = R.layout.actionbar_style_simple;
    public static final int dialog_finger_touch = R.layout.dialog_finger_touch;
    public static final int drateto_channel_webview = R.layout.drateto_channel_webview;
    public static final int trade_actionbar_normal = R.layout.trade_actionbar_normal;

    private LayoutResources() {
    }
}
