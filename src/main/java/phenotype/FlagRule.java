/*
 * A message with a repeated RuleCondition conditions field, a name, optional Long startTime and
 * endTime, and an Integer version, numbered 1 to 5. a() sizes and b() writes the present fields in
 * that order, skipping nulls. c() reads them back, appending conditions to the array already held,
 * while for scalars the last value read wins. equals and hashCode cover the five fields plus the
 * inherited b. emptyArray hands out one shared zero-length FlagRule array.
 */
package phenotype;

import com.google.android.gms.internal.measurement.a_2;
import com.google.android.gms.internal.measurement.b_2;
import com.google.android.gms.internal.measurement.c_2;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.h_2;
import com.google.android.gms.internal.measurement.zzabx;
import com.google.android.gms.internal.measurement.zzacd;

public final class FlagRule extends c_2<FlagRule> {
    /**
     * Volatile, so a thread that sees it non-null in emptyArray also sees the finished zero-length
     * array.
     */
    private static volatile FlagRule[] cache;
    public RuleCondition[] conditions;
    public String name;
    public Long startTime;
    public Long endTime;
    public Integer version;

    public FlagRule() {
        // conditions starts as RuleCondition's zero-length array, which c() replaces rather than
        // fills. The remaining fields start null, meaning absent.
        this.conditions = RuleCondition.emptyArray();
        this.name = null;
        this.startTime = null;
        this.endTime = null;
        this.version = null;
        this.b = null;
        a = -1;
    }

    /**
     * Double-checked locking on f_2.c. The second check, inside the lock, stops two threads that
     * both saw null from creating two arrays, so every caller gets the same one.
     */
    public static FlagRule[] emptyArray() {
        if (cache == null) {
            synchronized (f_2.c) {
                if (cache == null) {
                    cache = new FlagRule[0];
                }
            }
        }
        return cache;
    }

    @Override
    protected final int a() {
        // Starts from the superclass size and must count exactly the fields and numbers that b()
        // writes.
        int size = super.a();
        if (this.conditions != null && this.conditions.length > 0) {
            for (int i = 0; i < this.conditions.length; i++) {
                RuleCondition element = this.conditions[i];
                if (element != null) {
                    size += b_2.o(1, element);
                }
            }
        }
        if (this.name != null) {
            size += b_2.u(2, this.name);
        }
        if (this.startTime != null) {
            size += b_2.t(3, this.startTime.longValue());
        }
        if (this.endTime != null) {
            size += b_2.t(4, this.endTime.longValue());
        }
        if (this.version != null) {
            // The last field returns early with its size added, so any field added after version
            // must be counted before this return.
            return size + b_2.w(5, this.version.intValue());
        }
        return size;
    }

    @Override
    public final void b(b_2 output) throws zzabx {
        // Non-null conditions are written one by one in array order as field-1 entries. Null slots
        // are skipped here and in a().
        if (this.conditions != null && this.conditions.length > 0) {
            for (int i = 0; i < this.conditions.length; i++) {
                RuleCondition element = this.conditions[i];
                if (element != null) {
                    output.e(1, element);
                }
            }
        }
        if (this.name != null) {
            output.r(2, this.name);
        }
        if (this.startTime != null) {
            output.q(3, this.startTime.longValue());
        }
        if (this.endTime != null) {
            output.q(4, this.endTime.longValue());
        }
        if (this.version != null) {
            output.v(5, this.version.intValue());
        }
        super.b(output);
    }

    @Override
    public final  MessageBuilder c(a_2 input) throws zzacd {
        // Reads fields until the input ends or an unknown field cannot be kept.
        while (true) {
            // Tags: 10 = 1*8+2 (conditions), 18 = 2*8+2 (name), 24 = 3*8 (startTime), 32 = 4*8
            // (endTime), 40 = 5*8 (version). These match the numbers b() writes, and 0 ends the
            // read.
            int tag = input.n();
            switch (tag) {
                case 0:
                    return  this;
                case 10:
                    // The count from h_2.a plus the conditions already held sets the new length,
                    // and the old elements are copied first. Example: 1 held plus a count of 2
                    // gives 3 slots. Index 0 is copied, 1 is read in the loop, and 2 is read after
                    // it.
                    int arrayLength = h_2.a(input, 10);
                    int length = this.conditions == null ? 0 : this.conditions.length;
                    RuleCondition[] newConditions = new RuleCondition[(arrayLength + length)];
                    if (length != 0) {
                        System.arraycopy(this.conditions, 0, newConditions, 0, length);
                    }
                    while (length < newConditions.length - 1) {
                        newConditions[length] = new RuleCondition();
                        input.d(newConditions[length]);
                        // The result is dropped. No n() call follows the last element, so the
                        // outer loop reads the tag after it.
                        input.n();
                        length++;
                    }
                    newConditions[length] = new RuleCondition();
                    input.d(newConditions[length]);
                    this.conditions = newConditions;
                    break;
                case 18:
                    this.name = input.b();
                    break;
                case 24:
                    this.startTime = Long.valueOf(input.q());
                    break;
                case 32:
                    this.endTime = Long.valueOf(input.q());
                    break;
                case 40:
                    this.version = Integer.valueOf(input.p());
                    break;
                default:
                    // A false result from super.g ends the read, keeping what was read so far.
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
        if (!(object instanceof FlagRule)) {
            return false;
        }
        boolean sameUnknownFields;
        FlagRule other = (FlagRule) object;
        // Conditions are compared first, through f_2.b. The scalars follow in field order, with
        // null matching only null.
        if (!f_2.b(this.conditions, other.conditions)) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.startTime == null) {
            if (other.startTime != null) {
                return false;
            }
        } else if (!this.startTime.equals(other.startTime)) {
            return false;
        }
        if (this.endTime == null) {
            if (other.endTime != null) {
                return false;
            }
        } else if (!this.endTime.equals(other.endTime)) {
            return false;
        }
        if (this.version == null) {
            if (other.version != null) {
                return false;
            }
        } else if (!this.version.equals(other.version)) {
            return false;
        }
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
        // The seed is (class-name hash + 527) * 31, then the conditions hash through f_2.d, then
        // the name. Each is followed by * 31, and a null adds 0.
        int d = ((f_2.d(this.conditions) + ((getClass().getName().hashCode() + 527) * 31)) * 31) + (this.name == null ? 0 : this.name.hashCode());
        int i3 = d * 31;
        if (this.startTime == null) {
            i = 0;
        } else {
            i = this.startTime.hashCode();
        }
        i = (i3 + i) * 31;
        if (this.endTime == null) {
            i3 = 0;
        } else {
            i3 = this.endTime.hashCode();
        }
        d = (i3 + i) * 31;
        if (this.version != null) {
            i2 = this.version.hashCode();
        }
        i3 = (d + i2) * 31;
        i2 = 0;
        // b adds its hash only when it is non-null and b.b() is false, which is the same test
        // equals uses.
        if (this.b != null && !this.b.b()) {
            i2 = this.b.hashCode();
        }
        return i3 + i2;
    }
}
