package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phenotype.MessageBuilder;

/**
 * Stand-in (Play services' obfuscated protocol-buffer code is not served): a message that keeps
 * the fields it does not know (b) and writes them back after its own.
 */
public abstract class c_2<M extends c_2<M>> extends MessageBuilder {
    /** Fields read that the message does not know, or null. */
    protected Fields b;

    @Override
    protected int a() {
        int size = 0;
        if (b != null) {
            for (int i = 0; i < b.tags.size(); i++) {
                size += b_2.varintLength(b.tags.get(i)) + b.values.get(i).length;
            }
        }
        return size;
    }

    @Override
    public void b(b_2 output) throws zzabx {
        if (b != null) {
            for (int i = 0; i < b.tags.size(); i++) {
                output.raw(b.tags.get(i), b.values.get(i));
            }
        }
    }

    /** Keeps the field whose tag was just read; false for an end-group tag, which ends the message. */
    protected final boolean g(a_2 input, int tag) throws zzacd {
        int start = input.position();
        if (!input.skip(tag)) {
            return false;
        }
        if (b == null) {
            b = new Fields();
        }
        b.tags.add(tag);
        b.values.add(input.bytes(start, input.position()));
        return true;
    }

    public static final class Fields {
        final List<Integer> tags = new ArrayList<>();
        final List<byte[]> values = new ArrayList<>();

        /** True when no field is kept. */
        public boolean b() {
            return tags.isEmpty();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Fields) || !tags.equals(((Fields) o).tags)) {
                return false;
            }
            for (int i = 0; i < values.size(); i++) {
                if (!Arrays.equals(values.get(i), ((Fields) o).values.get(i))) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = tags.hashCode();
            for (byte[] value : values) {
                hash = hash * 31 + Arrays.hashCode(value);
            }
            return hash;
        }
    }
}
