package phenotype;

import com.google.android.gms.internal.measurement.a_2;
import com.google.android.gms.internal.measurement.b_2;
import com.google.android.gms.internal.measurement.zzabx;
import com.google.android.gms.internal.measurement.zzacd;

/**
 * Stand-in for the base class of the obfuscated protocol-buffer messages of Google Play services
 * (not served by any registry): a() is the encoded size, b() writes the message, c() reads it.
 */
public abstract class MessageBuilder {
    /** The encoded size from the last a() through size(), -1 before. */
    protected volatile int a = -1;

    protected int a() {
        return 0;
    }

    public void b(b_2 output) throws zzabx {
    }

    public abstract MessageBuilder c(a_2 input) throws zzacd;

    public final int size() {
        int size = a();
        a = size;
        return size;
    }
}
