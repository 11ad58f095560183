/*
 * Shared mutable statics: a preference key name and a theme mode that defaults to 0.
 */
package app.banner;

public class ThemeModeConstants {
    public static String themeModeKey = "NewPortalThemeMode";
    public static int themeMode;
}
