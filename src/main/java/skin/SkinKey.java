package skin;

/**
 * Key of the button text skin colour, for SkinUtility.getSkinColor(String).
 */
public final class SkinKey {
    public static final String buttonText = "buttonText";

    private SkinKey() {
    }
}
