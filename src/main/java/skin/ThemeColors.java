/*
 * Holds string keys whose text is each field's own name, plus one int colour. NamedSkinColors
 * stores every key here except background and s, so its find resolves them to a dark or a light
 * colour. Keys match by text, so a constant elsewhere with the same text would share the entry.
 */
package skin;

/**
 * Keys of the theme colours of the widgets, for SkinUtility.getSkinColor(String) (each key is its
 * own name), and the colour of the time bar of the stock page.
 */
public final class ThemeColors {
    /**
     * Changing a key's text changes which NamedSkinColors entry it reaches, because entries are
     * found by text and not by field.
     */
    public static final String BUTTON_BACKGROUND = "BUTTON_BACKGROUND";
    public static final String CENTER_TITLE_BG = "CENTER_TITLE_BG";
    public static final String CONTENT_BG = "CONTENT_BG";
    public static final String DIALOG_CANCEL_BUTTON_BG = "DIALOG_CANCEL_BUTTON_BG";
    public static final String DIALOG_CONFIRM_BUTTON_BG = "DIALOG_CONFIRM_BUTTON_BG";
    public static final String DIALOG_TITLE_BG = "DIALOG_TITLE_BG";
    public static final String DIALOG_TITLE_BG_V2 = "DIALOG_TITLE_BG_V2";
    public static final String DOWN_COLOR = "DOWN_COLOR";
    public static final String DOWN_LIMIT_BG_COLOR = "DOWN_LIMIT_BG_COLOR";
    public static final String HIGHLIGHT_TEXT_COLOR = "HIGHLIGHT_TEXT_COLOR";
    public static final String INPUT_BACKGROUND_COLOR = "INPUT_BACKGROUND_COLOR";
    public static final String LABEL_TEXT_COLOR = "LABEL_TEXT_COLOR";
    public static final String NORMAL_COLOR = "NORMAL_COLOR";
    public static final String PANEL_COLOR = "PANEL_COLOR";
    public static final String SECONDARY_BUTTON_BACKGROUND = "SECONDARY_BUTTON_BACKGROUND";
    public static final String SIDE_BG = "SIDE_BG";
    public static final String STROKE = "STROKE";
    public static final String TEXT = "TEXT";
    public static final String TITLE_TEXT_COLOR = "TITLE_TEXT_COLOR";
    public static final String UP_COLOR = "UP_COLOR";
    public static final String UP_LIMIT_BG_COLOR = "UP_LIMIT_BG_COLOR";
    /**
     * ThemeColors.background is not itself put in NamedSkinColors, so it resolves there only if
     * some stored key has the same text.
     */
    public static final String background = "background";
    public static final String evenRowBackground = "evenRowBackground";
    public static final String itemBackground = "itemBackground";
    public static final String oddRowBackground = "oddRowBackground";
    public static final String priceAreaBackground = "priceAreaBackground";
    public static final String priceTextColor = "priceTextColor";
    public static final String s = "s";

    /** The time bar row of the stock page: dark slate. */
    public static final int timeBarColor = 0xFF2A3440;

    /**
     * A private constructor keeps the class from being instantiated from outside.
     */
    private ThemeColors() {
    }
}
