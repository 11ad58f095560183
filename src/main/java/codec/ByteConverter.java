package codec;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import storage.FileStore;

/**
 * Text to bytes and back (UTF-8), Base64 and hex, and the small files the app keeps under a key in
 * its files directory (last login, OTP first time, saved flags).
 * <p>
 * An encrypted file is AES (CBC, a random IV before the data) under a key made from the SHA-256 of
 * the key text: the app's package name, or the device id and cipher key the caller gives. A file that
 * is missing or cannot be read or decrypted reads as null.
 */
public final class ByteConverter {
    private ByteConverter() {
    }

    // ---------------------------------------------------------------- text

    public static String bytesToString(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data) { return bytesToString(data); }
    /** The text of a file's bytes; a file that isn't there (null) reads as "" (the margin type falls back on it). */
    public static String toText(byte[] data) { return data == null ? "" : bytesToString(data); }
    public static String encode(byte[] data) { return bytesToString(data); }

    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String text) { return toBytes(text); }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Upper-case hex, two digits a byte. */
    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- plain files

    /** Writes the file under key, replacing it; false when that fails or data is null. */
    public static boolean save(Context context, String key, byte[] data) {
        return data != null && FileStore.write(context, key, data);
    }

    public static boolean saveBytes(Context c, String key, byte[] data) { return save(c, key, data); }
    public static boolean saveData(Context c, String key, byte[] data) { return save(c, key, data); }
    public static boolean saveFile(Context c, String key, byte[] data) { return save(c, key, data); }

    /** A flag kept as a file: "1" when set, "0" when not. */
    public static boolean saveFlag(Context c, String key, boolean value) {
        return save(c, key, toBytes(value ? "1" : "0"));
    }

    private static byte[] read(Context context, String key) {
        return FileStore.read(context, key);
    }

    /** Deletes the file under key (encrypted or not, it is the same file). */
    public static boolean remove(Context context, String key, boolean encrypted) {
        return new File(context.getFilesDir(), key).delete();
    }

    // ---------------------------------------------------------------- encrypted files

    private static byte[] aes(int mode, String keyText, byte[] data) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        }
        if (data.length < 16) {
            throw new GeneralSecurityException("no IV");
        }
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    private static boolean writeWith(Context c, String key, byte[] data, String keyText) {
        if (data == null) {
            return false;
        }
        try {
            return save(c, key, aes(Cipher.ENCRYPT_MODE, keyText, data));
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private static byte[] readWith(Context c, String key, String keyText) {
        byte[] stored = read(c, key);
        if (stored == null) {
            return null;
        }
        try {
            return aes(Cipher.DECRYPT_MODE, keyText, stored);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Writes data encrypted with the app's key. */
    public static boolean saveEncrypted(Context c, String key, byte[] data) {
        return writeWith(c, key, data, c.getPackageName());
    }

    /** Reads the file under key, decrypting it with the app's key when encrypted. */
    public static byte[] readEncrypted(Context c, String key, boolean encrypted) {
        return encrypted ? readWith(c, key, c.getPackageName()) : read(c, key);
    }

    /** Writes data encrypted with the key of this device id and cipher key. */
    public static boolean writeEncrypted(Context c, String key, byte[] data, String deviceId, String cipherKey) {
        return writeWith(c, key, data, deviceId + cipherKey);
    }

    public static byte[] readEncrypted(Context c, String key, String deviceId, String cipherKey) {
        return readWith(c, key, deviceId + cipherKey);
    }

    /** A file written with writeEncrypted(…, imei, phoneModel). */
    public static byte[] readFile(Context c, String key, String imei, String phoneModel) {
        return readWith(c, key, imei + phoneModel);
    }
}
