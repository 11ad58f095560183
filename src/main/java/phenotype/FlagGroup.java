package phenotype;

/** A group of flags in FlagOverrides (field 5). Every field it reads is kept as an unknown field (see UnknownFieldsMessage). */
public final class FlagGroup extends UnknownFieldsMessage<FlagGroup> {
    private static final FlagGroup[] EMPTY = new FlagGroup[0];

    public static FlagGroup[] emptyArray() {
        return EMPTY;
    }
}
