/*
 * Maps skin colour keys taken from several key classes to a colour pair, index 0 for the dark skin
 * and index 1 for the light one, and find picks an entry by its light flag. The static block fills
 * one HashMap once, when the class loads. Each key points at the shared array of its group, so all
 * keys in a group get the same colour. Keys match by their text, so two constants with equal text
 * share one entry, and the later put wins.
 */
package skin;

import java.util.HashMap;
import java.util.Map;

/**
 * The colours of the skin keys that are named for what they colour (ColorKeys.pageBackground,
 * ThemeColors.UP_COLOR, SkinKeys.DIALOG_TITLE_BACKGROUND, ...), in the dark skin and in the light
 * one. Text keys are light on the dark skin's backgrounds and dark on the light skin's; prices
 * going up are red and going down green in both.
 */
public final class NamedSkinColors {
    /**
     * Each pair is {dark, light}. find reads index 1 for light and index 0 for dark, so every
     * array needs both entries.
     */
    private static final int[] PAGE = {0xFF1B1F24, 0xFFFFFFFF};
    private static final int[] CARD = {0xFF242A31, 0xFFF7F8FA};
    private static final int[] ROW_ODD = {0xFF22272E, 0xFFFFFFFF};
    private static final int[] ROW_EVEN = {0xFF2A3038, 0xFFF0F2F5};
    private static final int[] ROW_TOP = {0xFF33404D, 0xFFE3EAF2};
    private static final int[] TITLE = {0xFF0D3B66, 0xFF005B96};
    /**
     * Both entries are equal, so keys in this group get the same colour whatever the skin.
     */
    private static final int[] ON_COLOUR = {0xFFFFFFFF, 0xFFFFFFFF};
    private static final int[] BUTTON = {0xFF1E88E5, 0xFF1E88E5};
    private static final int[] BUTTON_2 = {0xFF5F6B7A, 0xFF8A96A3};
    private static final int[] TEXT = {0xFFE6E6E6, 0xFF222222};
    private static final int[] TEXT_2 = {0xFFA0A8B0, 0xFF666666};
    private static final int[] HIGHLIGHT = {0xFFFFC107, 0xFFE65100};
    private static final int[] UP = {0xFFFF4D4D, 0xFFE53935};
    private static final int[] DOWN = {0xFF3DD672, 0xFF2E7D32};
    /**
     * UP_LIMIT and DOWN_LIMIT hold one value for both skins, unlike UP and DOWN, whose two entries
     * differ.
     */
    private static final int[] UP_LIMIT = {0xFFE53935, 0xFFE53935};
    private static final int[] DOWN_LIMIT = {0xFF2E7D32, 0xFF2E7D32};
    private static final int[] ERROR = {0xFFFF5252, 0xFFD32F2F};
    private static final int[] LINE = {0xFF3A414A, 0xFFD0D5DB};
    private static final int[] CHART = {0xFFFFC107, 0xFF1565C0};

    /**
     * Maps key text to its colour pair. put writes to it only from the static block and find only
     * reads it, so it does not change after class load.
     */
    private static final Map<String, int[]> COLOURS = new HashMap<>();

    static {
        // Literal strings such as "ITEM_BACKGROUND_ODD" are keys with no constant behind them;
        // they match by text like the rest.
        put(PAGE, ColorKeys.BACKGROUND, ColorKeys.background, ColorKeys.PAGE_BACKGROUND, ColorKeys.pageBackground,
                ColorKeys.settingBackground, ColorKeys.patentBackground, ThemeColors.CONTENT_BG, ThemeColors.SIDE_BG,
                SkinColors.menuBackground);
        put(CARD, ColorKeys.CARD_BACKGROUND, ColorKeys.DIALOG_BACKGROUND, ColorKeys.MORE_BACKGROUND,
                ThemeColors.PANEL_COLOR, ThemeColors.INPUT_BACKGROUND_COLOR, ThemeColors.priceAreaBackground);
        put(ROW_ODD, ColorKeys.ITEM_BACKGROUND, ColorKeys.ODD_ROW_BACKGROUND, ColorKeys.rowBackground,
                ThemeColors.itemBackground, ThemeColors.oddRowBackground, "ITEM_BACKGROUND_ODD");
        put(ROW_EVEN, ColorKeys.EVEN_ROW_BACKGROUND, ThemeColors.evenRowBackground, "ITEM_BACKGROUND_EVEN");
        put(ROW_TOP, ColorKeys.TOP_ITEM_BACKGROUND);
        put(TITLE, ColorKeys.TITLE_BACKGROUND, ColorKeys.HEADER_BACKGROUND, ColorKeys.actionBarBackground,
                ThemeColors.CENTER_TITLE_BG, ThemeColors.DIALOG_TITLE_BG, ThemeColors.DIALOG_TITLE_BG_V2,
                SkinKeys.DIALOG_TITLE_BACKGROUND, SkinKeys.DIALOG_TITLE_V2_BACKGROUND);
        put(ON_COLOUR, ColorKeys.TITLE_TEXT, ThemeColors.TITLE_TEXT_COLOR, SkinKey.buttonText, ColorKeys.backButtonText);
        put(BUTTON, ColorKeys.ACTION_BUTTON_BACKGROUND, ColorKeys.agreeButtonBackground, ThemeColors.BUTTON_BACKGROUND,
                ThemeColors.DIALOG_CONFIRM_BUTTON_BG, SkinKeys.DIALOG_CONFIRM_BUTTON_BACKGROUND);
        put(BUTTON_2, ColorKeys.backButtonBackground, ThemeColors.SECONDARY_BUTTON_BACKGROUND,
                ThemeColors.DIALOG_CANCEL_BUTTON_BG, SkinKeys.DIALOG_CANCEL_BUTTON_BACKGROUND);
        put(TEXT, ColorKeys.TEXT_COLOR, ColorKeys.NORMAL_TEXT, ColorKeys.NAME_TEXT, ColorKeys.EDIT_TEXT,
                ColorKeys.neutralText, ColorKeys.neutralTextColor, ColorKeys.normalInputText, ColorKeys.menuTitle,
                ColorKeys.BALANCE_COLOR, ThemeColors.TEXT, ThemeColors.NORMAL_COLOR, ThemeColors.priceTextColor,
                "ITEM_TEXT");
        put(TEXT_2, ColorKeys.alternateText, ColorKeys.TEXT_COLOR_DATE, ColorKeys.MORE_TEXT, ColorKeys.SEARCH_TEXT,
                ColorKeys.LEFT_RANGE_TEXT, ColorKeys.RIGHT_RANGE_TEXT, ThemeColors.LABEL_TEXT_COLOR);
        put(HIGHLIGHT, ColorKeys.ACTIVE_TITLE, ThemeColors.HIGHLIGHT_TEXT_COLOR);
        put(UP, ColorKeys.UP_COLOR, ColorKeys.COLOR_UP, ThemeColors.UP_COLOR);
        put(DOWN, ColorKeys.DOWN_COLOR, ColorKeys.COLOR_DOWN, ThemeColors.DOWN_COLOR);
        put(UP_LIMIT, ColorKeys.limitUpBackground, ThemeColors.UP_LIMIT_BG_COLOR);
        put(DOWN_LIMIT, ColorKeys.limitDownBackground, ThemeColors.DOWN_LIMIT_BG_COLOR);
        put(ERROR, ColorKeys.ERROR_TEXT, ColorKeys.INPUT_ERROR, ColorKeys.invalidInputColor);
        put(LINE, ColorKeys.LINE, ThemeColors.STROKE);
        put(CHART, ColorKeys.DIAGRAM_NC_COLOR);
    }

    private NamedSkinColors() {
    }

    /**
     * Stores the same array under every key given, so the entries share it, and a change to one
     * element would show under every key of the group.
     */
    private static void put(int[] colours, String... keys) {
        for (String key : keys) {
            COLOURS.put(key, colours);
        }
    }

    /** The key's colour in the light or the dark skin, or null for a key of another kind. */
    public static Integer find(String key, boolean light) {
        // A null key, or a key not put in the static block, gives null, meaning the key is not one
        // of the named ones.
        int[] colours = key == null ? null : COLOURS.get(key);
        // Example: find(ThemeColors.UP_COLOR, true) gets UP and returns index 1, 0xFFE53935; with
        // false it returns 0xFFFF4D4D. Unboxing the result into an int without a null check throws
        // on an unknown key.
        return colours == null ? null : colours[light ? 1 : 0];
    }
}
