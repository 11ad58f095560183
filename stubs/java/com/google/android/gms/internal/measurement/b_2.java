/*
 * Encodes fields as varints and length-prefixed bytes at a moving position. A nested message is
 * written as its size() followed by its own b() output, and any write past the limit throws zzabx.
 */
package com.google.android.gms.internal.measurement;

import java.nio.charset.StandardCharsets;

import phenotype.MessageBuilder;

/**
 * Stand-in (Play services' obfuscated protocol-buffer code is not served): writes a message into
 * a byte array. The static methods give the encoded size of a field, the others write one.
 */
public final class b_2 {
    private final byte[] buffer;
    private int pos;
    private final int limit;

    public b_2(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.limit = offset + length;
    }

    /** Room left in the buffer. */
    public int remaining() {
        return limit - pos;
    }

    public static int l(int field) {
        return varintSize(field << 3);
    }

    public static int w(int field, int value) {
        return l(field) + varintLength(value);
    }

    public static int t(int field, long value) {
        return l(field) + varintSize(value);
    }

    public static int u(int field, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return l(field) + varintSize(length) + length;
    }

    public static int o(int field, MessageBuilder message) {
        int size = message.size();
        return l(field) + varintSize(size) + size;
    }

    public void v(int field, int value) throws zzabx {
        tag(field, 0);
        varint(value);
    }

    public void q(int field, long value) throws zzabx {
        tag(field, 0);
        varint(value);
    }

    public void f(int field, boolean value) throws zzabx {
        tag(field, 0);
        varint(value ? 1 : 0);
    }

    public void r(int field, String value) throws zzabx {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        tag(field, 2);
        varint(bytes.length);
        raw(bytes);
    }

    public void e(int field, MessageBuilder message) throws zzabx {
        tag(field, 2);
        varint(message.size());
        message.b(this);
    }

    /** Writes a tag as it was read, then the bytes of its value. */
    public void raw(int tag, byte[] value) throws zzabx {
        varint(tag);
        raw(value);
    }

    private void tag(int field, int wireType) throws zzabx {
        varint(field << 3 | wireType);
    }

    private void raw(byte[] bytes) throws zzabx {
        if (bytes.length > limit - pos) {
            throw new zzabx("CodedOutputStream was writing to a flat byte array and ran out of space.");
        }
        System.arraycopy(bytes, 0, buffer, pos, bytes.length);
        pos += bytes.length;
    }

    private void varint(long value) throws zzabx {
        while (true) {
            if (pos >= limit) {
                throw new zzabx("CodedOutputStream was writing to a flat byte array and ran out of space.");
            }
            if ((value & ~0x7FL) == 0) {
                buffer[pos++] = (byte) value;
                return;
            }
            buffer[pos++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
    }

    public static int varintLength(int value) {
        return value >= 0 ? varintSize(value) : 10;
    }

    private static int varintSize(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}
