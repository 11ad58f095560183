/*
 * A message with four optional fields: an Integer priority, two nested FlagRange bounds and a
 * Boolean, numbered 1 to 4. A null field means the field is absent, so it is neither sized nor
 * written. a() computes the size, b() writes the fields that are set, and c() reads them back.
 * equals and hashCode cover the four fields plus the inherited b.
 */
package phenotype;

import com.google.android.gms.internal.measurement.a_2;
import com.google.android.gms.internal.measurement.b_2;
import com.google.android.gms.internal.measurement.c_2;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.zzabx;
import com.google.android.gms.internal.measurement.zzacd;

public final class FlagCondition extends c_2<FlagCondition> {
    /**
     * Holds one shared zero-length array that emptyArray creates lazily. The field is volatile, so
     * a thread that sees it non-null also sees the finished array.
     */
    private static volatile FlagCondition[] cache;
    public Integer priority;
    public FlagRange lowerBound;
    public FlagRange upperBound;
    public Boolean enabled;

    public FlagCondition() {
        priority = null;
        lowerBound = null;
        upperBound = null;
        enabled = null;
        b = null;
        a = -1;
    }

    /**
     * Double-checked locking on f_2.c. The first check skips the lock once the array exists. The
     * second check, inside the lock, stops two threads that both saw null from each creating an
     * array, so every caller gets the same instance.
     */
    public static FlagCondition[] emptyArray() {
        if (cache == null) {
            synchronized (f_2.c) {
                if (cache == null) {
                    cache = new FlagCondition[0];
                }
            }
        }
        return cache;
    }

    @Override
    protected final int a() {
        // Starts from the superclass size and adds the size of each field that is present. It must
        // count exactly the fields and field numbers that b() writes, or the size will not match
        // the bytes written.
        int size = super.a();
        if (this.priority != null) {
            size += b_2.w(1, this.priority.intValue());
        }
        if (this.lowerBound != null) {
            size += b_2.o(2, this.lowerBound);
        }
        if (this.upperBound != null) {
            size += b_2.o(3, this.upperBound);
        }
        if (this.enabled != null) {
            this.enabled.booleanValue();
            // A bool takes the tag plus one byte.
            return size + (b_2.l(4) + 1);
        }
        return size;
    }

    @Override
    public final void b(b_2 output) throws zzabx {
        // Fields are written in field-number order. Null ones are skipped, which mirrors a().
        if (this.priority != null) {
            output.v(1, this.priority.intValue());
        }
        if (this.lowerBound != null) {
            output.e(2, this.lowerBound);
        }
        if (this.upperBound != null) {
            output.e(3, this.upperBound);
        }
        if (this.enabled != null) {
            output.f(4, this.enabled);
        }
        // The superclass's b runs only after all four known fields are written.
        super.b(output);
    }

    @Override
    public final  MessageBuilder c(a_2 input) throws zzacd {
        // Reads fields until the input ends or an unknown field cannot be kept.
        while (true) {
            // Each tag read here is the field number times eight plus a small value: 8 = 1*8
            // (priority), 18 = 2*8+2 (lowerBound), 26 = 3*8+2 (upperBound), 32 = 4*8 (enabled).
            // These match the numbers b() writes, and 0 ends the read.
            int tag = input.n();
            switch (tag) {
                case 0:
                    return  this;
                case 8:
                    this.priority = Integer.valueOf(input.p());
                    break;
                case 18:
                    // An existing bound object is reused, not replaced, so a second occurrence of
                    // field 2 is read into the same FlagRange. The scalar fields keep only the
                    // last value read.
                    if (this.lowerBound == null) {
                        this.lowerBound = new FlagRange();
                    }
                    input.d(this.lowerBound);
                    break;
                case 26:
                    if (this.upperBound == null) {
                        this.upperBound = new FlagRange();
                    }
                    input.d(this.upperBound);
                    break;
                case 32:
                    this.enabled = Boolean.valueOf(input.o());
                    break;
                default:
                    if (!super.g(input, tag)) {
                        return  this;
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
        if (!(object instanceof FlagCondition)) {
            return false;
        }
        boolean sameUnknownFields;
        FlagCondition other = (FlagCondition) object;
        // A field that is null on both sides matches. Otherwise equals decides, so an absent field
        // never matches a present one, even one holding 0 or false.
        if (this.priority == null) {
            if (other.priority != null) {
                return false;
            }
        } else if (!this.priority.equals(other.priority)) {
            return false;
        }
        if (this.lowerBound == null) {
            if (other.lowerBound != null) {
                return false;
            }
        } else if (!this.lowerBound.equals(other.lowerBound)) {
            return false;
        }
        if (this.upperBound == null) {
            if (other.upperBound != null) {
                return false;
            }
        } else if (!this.upperBound.equals(other.upperBound)) {
            return false;
        }
        if (this.enabled == null) {
            if (other.enabled != null) {
                return false;
            }
        } else if (!this.enabled.equals(other.enabled)) {
            return false;
        }
        // The inherited b counts only when it is non-null and b.b() is false. When it counts on
        // neither side, the objects are equal on this part.
        if (this.b == null || this.b.b()) {
            if (other.b == null || other.b.b()) {
                sameUnknownFields = true;
            } else {
                sameUnknownFields = false;
            }
        } else {
            sameUnknownFields = this.b.equals(other.b);
        }
        return sameUnknownFields;
    }

    @Override
    public final int hashCode() {
        int i;
        int i2 = 0;
        // The seed is (class-name hash + 527) * 31. Priority, lowerBound, upperBound and enabled
        // are then folded in, in that order, each followed by * 31, and a null adds 0.
        int hashCode = ((this.lowerBound == null ? 0 : this.lowerBound.hashCode()) + (((this.priority == null ? 0 : this.priority.hashCode()) + ((getClass().getName().hashCode() + 527) * 31)) * 31)) * 31;
        if (this.upperBound == null) {
            i = 0;
        } else {
            i = this.upperBound.hashCode();
        }
        int i3 = (hashCode + i) * 31;
        if (this.enabled != null) {
            i2 = this.enabled.hashCode();
        }
        i = (i3 + i2) * 31;
        i2 = 0;
        // b is hashed under the same test equals uses to decide whether it counts, so objects that
        // are equal get the same hash.
        if (this.b != null && !this.b.b()) {
            i2 = this.b.hashCode();
        }
        return i + i2;
    }
}
