/*
 * The text of each key equals its field name. NamedSkinColors maps DIALOG_TITLE_BACKGROUND and its
 * V2 twin to the same title pair.
 */
package skin;

/**
 * Keys of the dialog skin colours, for SkinUtility.getSkinColor(String).
 */
public final class SkinKeys {
    public static final String DIALOG_CANCEL_BUTTON_BACKGROUND = "DIALOG_CANCEL_BUTTON_BACKGROUND";
    public static final String DIALOG_CONFIRM_BUTTON_BACKGROUND = "DIALOG_CONFIRM_BUTTON_BACKGROUND";
    public static final String DIALOG_TITLE_BACKGROUND = "DIALOG_TITLE_BACKGROUND";
    public static final String DIALOG_TITLE_V2_BACKGROUND = "DIALOG_TITLE_V2_BACKGROUND";

    private SkinKeys() {
    }
}
