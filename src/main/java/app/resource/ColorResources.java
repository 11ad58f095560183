package app.resource;

import com.pellaza.R;

/**
 * Resource ids under the names the callers use; each points at the id aapt gives in R.
 */
public final class ColorResources {
    public static final int order_page_background_buy = R.color.order_page_background_buy;
    public static final int order_page_background_none = R.color.order_page_background_none;
    public static final int order_page_background_sell = R.color.order_page_background_sell;
    public static final int segment_radio_text = R.color.segment_radio_text;
    public static final int white = R.color.white;

    /** Skin colour keys of list rows (SkinUtility.getSkinColor). */
    public static final class ColorKeys {
        public static final String ITEM_TEXT = "ITEM_TEXT";
        public static final String ITEM_BACKGROUND_EVEN = "ITEM_BACKGROUND_EVEN";
        public static final String ITEM_BACKGROUND_ODD = "ITEM_BACKGROUND_ODD";

        private ColorKeys() {
        }
    }

    private ColorResources() {
    }
}
