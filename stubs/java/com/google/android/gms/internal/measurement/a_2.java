/*
 * Reads tags, varints, strings and nested messages from a byte range. pos moves forward, and limit
 * is narrowed while a nested message is read and put back after it.
 */
package com.google.android.gms.internal.measurement;

import java.nio.charset.StandardCharsets;

import phenotype.MessageBuilder;

/**
 * Stand-in (Play services' obfuscated protocol-buffer code is not served): reads a message from
 * bytes. A tag is field number * 8 + wire type (0 varint, 1 eight bytes, 2 length-delimited,
 * 3/4 group start/end, 5 four bytes).
 */
public final class a_2 {
    private final byte[] buffer;
    private int pos;
    private int limit;

    public a_2(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.pos = offset;
        this.limit = offset + length;
    }

    /** The next tag, or 0 at the end of the input (or of the message being read). */
    public int n() throws zzacd {
        if (pos >= limit) {
            return 0;
        }
        int tag = (int) varint();
        if (tag == 0) {
            throw new zzacd("Protocol message contained an invalid tag (zero).");
        }
        return tag;
    }

    public int p() throws zzacd {
        return (int) varint();
    }

    public long q() throws zzacd {
        return varint();
    }

    public boolean o() throws zzacd {
        return varint() != 0;
    }

    public String b() throws zzacd {
        int length = length();
        String value = new String(buffer, pos, length, StandardCharsets.UTF_8);
        pos += length;
        return value;
    }

    /** Reads a length-delimited message into the given one. */
    public void d(MessageBuilder message) throws zzacd {
        int length = length();
        int outer = limit;
        limit = pos + length;
        // Unlike the protocol-buffer nano reader, which throws once nested messages pass a depth
        // limit, this stub nests without limit.
        message.c(this);
        if (pos != limit) {
            throw new zzacd("Protocol message end-group tag did not match expected tag.");
        }
        limit = outer;
    }

    public int position() {
        return pos;
    }

    public void rewind(int position) {
        pos = position;
    }

    public byte[] bytes(int from, int to) {
        byte[] copy = new byte[to - from];
        System.arraycopy(buffer, from, copy, 0, copy.length);
        return copy;
    }

    /** Skips the value of the field whose tag was just read; false for an end-group tag. */
    public boolean skip(int tag) throws zzacd {
        switch (tag & 7) {
            case 0:
                varint();
                return true;
            case 1:
                advance(8);
                return true;
            case 2:
                advance(length());
                return true;
            case 3:
                int next;
                while ((next = n()) != 0 && skip(next)) {
                }
                if (next != ((tag >>> 3) << 3 | 4)) {
                    throw new zzacd("Protocol message end-group tag did not match expected tag.");
                }
                return true;
            case 4:
                return false;
            case 5:
                advance(4);
                return true;
            default:
                throw new zzacd("Protocol message tag had invalid wire type.");
        }
    }

    private int length() throws zzacd {
        int length = (int) varint();
        if (length < 0 || length > limit - pos) {
            throw new zzacd("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        }
        return length;
    }

    private void advance(int count) throws zzacd {
        if (count > limit - pos) {
            throw new zzacd("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        }
        pos += count;
    }

    private long varint() throws zzacd {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos >= limit) {
                throw new zzacd("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
            }
            byte b = buffer[pos++];
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new zzacd("CodedInputStream encountered a malformed varint.");
    }
}
