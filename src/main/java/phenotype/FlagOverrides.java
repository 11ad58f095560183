/*
 * A message with a Long version, a name, a private priority and three repeated nested parts:
 * KeyValuePair entries, FlagGroup groups and ThemeSettings rules, numbered 1 to 6. a() sizes and
 * b() writes these fields, skipping nulls and null array elements. c() reads them back, appending
 * each run of repeated elements to the array already held, while for scalars the last value read
 * wins. equals and hashCode cover all six fields plus the inherited b. Arrays are compared through
 * f_2.b and hashed through f_2.d.
 */
package phenotype;

import com.google.android.gms.internal.measurement.a_2;
import com.google.android.gms.internal.measurement.b_2;
import com.google.android.gms.internal.measurement.c_2;
import com.google.android.gms.internal.measurement.f_2;
import com.google.android.gms.internal.measurement.h_2;
import com.google.android.gms.internal.measurement.zzabx;
import com.google.android.gms.internal.measurement.zzacd;

public final class FlagOverrides extends c_2<FlagOverrides> {
    public Long version = null;
    public String name = null;
    /**
     * priority is private, yet it is still sized, written, read (tag 24), compared and hashed like
     * the public fields.
     */
    private Integer priority = null;
    /**
     * Starts as KeyValuePair's shared zero-length array. c() builds a new array and assigns it
     * here, rather than writing into this one.
     */
    public KeyValuePair[] entries = KeyValuePair.emptyArray();
    public FlagGroup[] groups = FlagGroup.emptyArray();
    public ThemeSettings[] rules = ThemeSettings.emptyArray();

    public FlagOverrides() {
        this.b = null;
        a = -1;
    }

    @Override
    protected final int a(){
        // Starts from the superclass size. Every field added here must also be written by b()
        // under the same field number, or the size and the output will disagree.
        int size = super.a();
        if (version != null) {
            size += b_2.t(1, version.longValue());
        }
        if (name != null) {
            size += b_2.u(2, name);
        }
        if (priority != null) {
            size += b_2.w(3, priority.intValue());
        }
        // Each non-null element adds its own size under field 4. Null slots are skipped here and
        // in b() alike, so they add no bytes.
        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; i++) {
                KeyValuePair element = entries[i];
                if (element != null) {
                    size += b_2.o(4, element);
                }
            }
        }
        if (groups != null && groups.length > 0) {
            for (int i = 0; i < groups.length; i++) {
                FlagGroup element = groups[i];
                if (element != null) {
                    size += b_2.o(5, element);
                }
            }
        }
        if (rules != null && rules.length > 0) {
            for (int i = 0; i < rules.length; i++) {
                ThemeSettings element = rules[i];
                if (element != null) {
                    size += b_2.o(6, element);
                }
            }
        }
        return size;
    }

    @Override
    public final void b(b_2 output) throws zzabx {
        if (version != null) {
            output.q(1, version.longValue());
        }
        if (name != null) {
            output.r(2, name);
        }
        if (priority != null) {
            output.v(3, priority.intValue());
        }
        // Elements go out in array order, each as its own field-4 entry, which is the order c()
        // rebuilds them in.
        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; i++) {
                KeyValuePair element = entries[i];
                if (element != null) {
                    output.e(4, element);
                }
            }
        }
        if (groups != null && groups.length > 0) {
            for (int i = 0; i < groups.length; i++) {
                FlagGroup element = groups[i];
                if (element != null) {
                    output.e(5, element);
                }
            }
        }
        if (rules != null && rules.length > 0) {
            for (int i = 0; i < rules.length; i++) {
                ThemeSettings element = rules[i];
                if (element != null) {
                    output.e(6, element);
                }
            }
        }
        // The superclass's b runs only after all six known fields are written.
        super.b(output);
    }

    @Override
    public final  MessageBuilder c(a_2 input) throws zzacd {
        // Reads fields until the input ends or an unknown field cannot be kept.
        while (true) {
            // Tags are the field number times eight plus a small value: 8 version, 18 name, 24
            // priority, and 34, 42 and 50 (4, 5 and 6 times 8, plus 2) for entries, groups and
            // rules. These are the numbers b() writes, and 0 ends the read.
            int tag = input.n();
            int arrayLength;
            int i;
            FlagGroup[] newGroups;
            KeyValuePair[] newEntries;
            ThemeSettings[] newRules;
            switch (tag) {
                case 0:
                    return  this;
                case 8:
                    this.version = Long.valueOf(input.q());
                    break;
                case 18:
                    this.name = input.b();
                    break;
                case 24:
                    this.priority = Integer.valueOf(input.p());
                    break;
                case 34:
                    // The new array's length is the count h_2.a returns plus the elements already
                    // held, and the old elements are copied to the front, so a later run appends
                    // instead of overwriting. Example: with 2 entries held and a count of 3, the
                    // new array has 5 slots. Indexes 0 and 1 are copied, 2 and 3 are read in the
                    // loop, and 4 is read after it.
                    arrayLength = h_2.a(input, 34);
                    if (this.entries == null) {
                        i = 0;
                    } else {
                        i = this.entries.length;
                    }
                    newEntries = new KeyValuePair[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.entries, 0, newEntries, 0, i);
                    }
                    // input.n() is called between elements but not after the last one. Its result
                    // is dropped, and the outer loop's next n() call supplies the tag that follows
                    // the final element.
                    while (i < newEntries.length - 1) {
                        newEntries[i] = new KeyValuePair();
                        input.d(newEntries[i]);
                        input.n();
                        i++;
                    }
                    newEntries[i] = new KeyValuePair();
                    input.d(newEntries[i]);
                    this.entries = newEntries;
                    break;
                case 42:
                    // Same append-and-read steps as for entries, applied to the field-5 groups.
                    arrayLength = h_2.a(input, 42);
                    if (this.groups == null) {
                        i = 0;
                    } else {
                        i = this.groups.length;
                    }
                    newGroups = new FlagGroup[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.groups, 0, newGroups, 0, i);
                    }
                    while (i < newGroups.length - 1) {
                        newGroups[i] = new FlagGroup();
                        input.d(newGroups[i]);
                        input.n();
                        i++;
                    }
                    newGroups[i] = new FlagGroup();
                    input.d(newGroups[i]);
                    this.groups = newGroups;
                    break;
                case 50:
                    // Same append-and-read steps again, for the field-6 rules.
                    arrayLength = h_2.a(input, 50);
                    if (this.rules == null) {
                        i = 0;
                    } else {
                        i = this.rules.length;
                    }
                    newRules = new ThemeSettings[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.rules, 0, newRules, 0, i);
                    }
                    while (i < newRules.length - 1) {
                        newRules[i] = new ThemeSettings();
                        input.d(newRules[i]);
                        input.n();
                        i++;
                    }
                    newRules[i] = new ThemeSettings();
                    input.d(newRules[i]);
                    this.rules = newRules;
                    break;
                default:
                    // A false result from super.g ends the read and returns this, keeping whatever
                    // was read so far.
                    if (super.g(input, tag)) {
                        break;
                    }
                    return  this;
            }
        }
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof FlagOverrides)) {
            return false;
        }
        boolean sameUnknownFields;
        FlagOverrides other = (FlagOverrides) object;
        if (this.version == null) {
            if (other.version != null) {
                return false;
            }
        } else if (!this.version.equals(other.version)) {
            return false;
        }
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.priority == null) {
            if (other.priority != null) {
                return false;
            }
        } else if (!this.priority.equals(other.priority)) {
            return false;
        }
        // The three arrays are checked in field order after the scalars, and the first mismatch
        // returns false before b is examined.
        if (!f_2.b(this.entries, other.entries)) {
            return false;
        }
        if (!f_2.b(this.groups, other.groups)) {
            return false;
        }
        if (!f_2.b(this.rules, other.rules)) {
            return false;
        }
        // Unknown fields count only when present and non-empty.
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
        int i2 = 0;
        // The seed is (class-name hash + 527) * 31. Version, name and priority are folded in, each
        // followed by * 31, and a null adds 0.
        int hashCode = (((((((getClass().getName().hashCode() + 527) * 31) + (this.version == null ? 0 : this.version.hashCode())) * 31) + (this.name == null ? 0 : this.name.hashCode())) * 31) + (this.priority == null ? 0 : this.priority.hashCode())) * 31;
        int d = f_2.d(this.entries);
        int d2 = f_2.d(this.groups);
        int d3 = f_2.d(this.rules);
        if (!(this.b == null || this.b.b())) {
            i2 = this.b.hashCode();
        }
        // Entries, groups and rules are folded in that order, each followed by * 31. b's hash is
        // added last, and only when equals would compare it.
        return i2 + (((((d + hashCode) * 31) + d2) * 31) + d3) * 31;
    }
}
