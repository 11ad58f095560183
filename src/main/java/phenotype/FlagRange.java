package phenotype;

/** A bound of a FlagCondition (fields 2 and 3). Every field it reads is kept as an unknown field (see UnknownFieldsMessage). */
public final class FlagRange extends UnknownFieldsMessage<FlagRange> {
    private static final FlagRange[] EMPTY = new FlagRange[0];

    public static FlagRange[] emptyArray() {
        return EMPTY;
    }
}
