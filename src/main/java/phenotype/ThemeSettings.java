package phenotype;

/** A rule of FlagOverrides (field 6). Every field it reads is kept as an unknown field (see UnknownFieldsMessage). */
public final class ThemeSettings extends UnknownFieldsMessage<ThemeSettings> {
    private static final ThemeSettings[] EMPTY = new ThemeSettings[0];

    public static ThemeSettings[] emptyArray() {
        return EMPTY;
    }
}
