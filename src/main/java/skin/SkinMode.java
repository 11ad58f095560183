package skin;

/**
 * The skins the user picks (setting "SystemSettingTheme", kept as the login type).
 */
public final class SkinMode {
    /** The first skin, also the one used until the user picks one. */
    public static final int a = 0;
    /** The second skin. */
    public static final int b = 1;
    public static final int DEFAULT = a;

    private SkinMode() {
    }
}
