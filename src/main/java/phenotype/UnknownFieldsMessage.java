package phenotype;

import com.google.android.gms.internal.measurement.a_2;
import com.google.android.gms.internal.measurement.c_2;
import com.google.android.gms.internal.measurement.zzacd;

/**
 * A message whose fields the files name none of (FlagGroup, FlagRange, RuleCondition, ThemeSettings): every field it reads
 * is kept as an unknown field and written back as it came; two are equal when they are of one class and keep the same fields.
 */
public abstract class UnknownFieldsMessage<M extends UnknownFieldsMessage<M>> extends c_2<M> {

    protected UnknownFieldsMessage() {
        b = null;
        a = -1;
    }

    @Override
    public final MessageBuilder c(a_2 input) throws zzacd {
        int tag;
        while ((tag = input.n()) != 0 && super.g(input, tag)) {
        }
        return this;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        UnknownFieldsMessage<?> other = (UnknownFieldsMessage<?>) object;
        if (b == null || b.b()) {
            return other.b == null || other.b.b();
        }
        return b.equals(other.b);
    }

    @Override
    public final int hashCode() {
        return (getClass().getName().hashCode() + 527) * 31 + (b == null || b.b() ? 0 : b.hashCode());
    }
}
