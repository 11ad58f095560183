package skin;

/**
 * Products whose group code starts with this prefix take their skin from the login type (SkinMode);
 * the others use the default skin.
 */
public final class SkinPrefix {
    public static final String a = "S";

    private SkinPrefix() {
    }
}
