package phenotype;

/** A condition of a FlagRule (field 1). Every field it reads is kept as an unknown field (see UnknownFieldsMessage). */
public final class RuleCondition extends UnknownFieldsMessage<RuleCondition> {
    private static final RuleCondition[] EMPTY = new RuleCondition[0];

    public static RuleCondition[] emptyArray() {
        return EMPTY;
    }
}
