package phenotype;

import com.google.android.gms.internal.measurement.a_2;
import com.google.android.gms.internal.measurement.c_2;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.zzacd;

/**
 * A bound of a FlagCondition (fields 2 and 3). The files name none of its fields, so every field it reads is kept as an unknown field
 * and written back as it came.
 */
public final class FlagRange extends c_2<FlagRange> {
    private static volatile FlagRange[] cache;

    public FlagRange() {
        b = null;
        a = -1;
    }

    public static FlagRange[] emptyArray() {
        if (cache == null) {
            synchronized (f_2.c) {
                if (cache == null) {
                    cache = new FlagRange[0];
                }
            }
        }
        return cache;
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
        if (!(object instanceof FlagRange)) {
            return false;
        }
        FlagRange other = (FlagRange) object;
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
