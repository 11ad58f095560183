package color;

/**
 * Color values (ARGB) the callers paint with directly.
 */
public final class ColorResources {
    /** Dark blue header band; white text stays readable on it. */
    public static final int headerBackground = 0xFF1F3A5F;

    private ColorResources() {
    }
}
