package com.drateto.util;

/**
 * Zstandard compression of smart-server (RD2) packet bodies, handed on to zstd-jni.
 */
public class Zstd {
    public static byte[] compress(byte[] data) {
        return com.github.luben.zstd.Zstd.compress(data);
    }

    public static byte[] decompress(byte[] data) {
        long size = com.github.luben.zstd.Zstd.getFrameContentSize(data);
        if (size < 0) {
            throw new IllegalArgumentException("zstd frame without content size");
        }
        return com.github.luben.zstd.Zstd.decompress(data, (int) size);
    }
}
