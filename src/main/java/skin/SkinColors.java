package skin;

/**
 * Key of the menu background skin colour, for SkinUtility.getColor(String).
 */
public final class SkinColors {
    public static final String menuBackground = "menuBackground";

    private SkinColors() {
    }
}
