/*
 * A two-string message with key as field 1 and value as field 2, where either may be null to mean
 * absent. emptyArray lazily makes one zero-length array, which FlagOverrides uses as its default
 * entries. a() and b() size and write the strings that are present, and c() reads them back, with
 * the last occurrence of each field winning. equals and hashCode compare both strings plus the
 * inherited b.
 */
package phenotype;

import com.google.android.gms.internal.measurement.a_2;
import com.google.android.gms.internal.measurement.b_2;
import com.google.android.gms.internal.measurement.c_2;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.zzabx;
import com.google.android.gms.internal.measurement.zzacd;

public final class KeyValuePair extends c_2<KeyValuePair> {
    /**
     * Volatile, so a thread that sees the array non-null also sees it fully created.
     */
    private static volatile KeyValuePair[] cache = null;
    public String key = null;
    public String value = null;

    public KeyValuePair() {
        this.b = null;
        a = -1;
    }

    /**
     * Double-checked locking on f_2.c. Only the first thread to take the lock while the array is
     * null creates it, so every caller shares one zero-length array.
     */
    public static KeyValuePair[] emptyArray(){
        if (cache == null) {
            synchronized (f_2.c) {
                if (cache == null) {
                    cache = new KeyValuePair[0];
                }
            }
        }
        return cache;
    }

    @Override
    protected final int a() {
        // Starts from the superclass size and adds each present string under the same field number
        // that b() writes it with.
        int size = super.a();
        if (key != null) {
            size += b_2.u(1, key);
        }
        if (value != null) {
            return size + b_2.u(2, value);
        }
        return size;
    }

    @Override
    public final void b(b_2 output) throws zzabx {
        if (key != null) {
            output.r(1, key);
        }
        if (value != null) {
            output.r(2, value);
        }
        super.b(output);
    }

    @Override
    public final MessageBuilder c(a_2 input) throws zzacd {
        // Reads fields until the input ends or an unknown field cannot be kept.
        while (true) {
            // 10 = 1*8+2 for key and 18 = 2*8+2 for value, matching b(). 0 ends the read, and a
            // repeated tag overwrites the earlier string.
            int tag = input.n();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    key = input.b();
                    break;
                case 18:
                    value = input.b();
                    break;
                default:
                    // A false result from super.g ends the read and returns this, keeping what was
                    // read so far.
                    if (!super.g(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof KeyValuePair)) {
            return false;
        }
        boolean sameUnknownFields;
        KeyValuePair other = (KeyValuePair) object;
        // A null string matches only a null string. An empty string is a present value, so it does
        // not match null.
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        if (b == null || b.b()) {
            if (other.b == null || other.b.b()) {
                sameUnknownFields = true;
            } else {
                sameUnknownFields = false;
            }
        } else {
            sameUnknownFields = b.equals(other.b);
        }
        return sameUnknownFields;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // The seed is (class-name hash + 527) * 31. Key and value are then folded in, each
        // followed by * 31, with null adding 0.
        int hashCode = ((((key == null ? 0 : key.hashCode()) + ((getClass().getName().hashCode() + 527) * 31)) * 31) + (value == null ? 0 : value.hashCode())) * 31;
        // b is hashed only when equals would compare it: non-null and b.b() false.
        if (!(b == null || b.b())) {
            i = b.hashCode();
        }
        return hashCode + i;
    }
}
