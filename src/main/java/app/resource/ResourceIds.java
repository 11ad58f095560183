package app.resource;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class ResourceIds {
    public static final int Order_Stock_Price_Height = R.dimen.Order_Stock_Price_Height;
    public static final int actionbar_height = R.dimen.actionbar_height;
    public static final int title_font_size = R.dimen.title_font_size;
    public static final int title_font_size_small = R.dimen.title_font_size_small;
    public static final int toolbar_height = R.dimen.toolbar_height;

    private ResourceIds() {
    }
}
