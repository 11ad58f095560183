package crypto;

import android.text.TextUtils;

import com.drateto.securities.utility.TPParameters;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import text.TextFiles;
import util.Codec;

/**
 * The AES key and IV of the web pages' encrypted ids: "iv,key", by default the trading
 * parameters' cipher key (Base64, as MyDrateto reads it), or a text that load() is given.
 */
public class KeyHelper {
    private String key;
    private String iv;
    private String txId;

    public KeyHelper() {
        String cipherKey = TPParameters.getInstance().getCipherKey();
        if (!TextUtils.isEmpty(cipherKey)) {
            load(TextFiles.decode(new Codec().decode(cipherKey)));
        }
    }

    /** Takes "iv,key"; a text without both parts leaves the key as it was. */
    public void load(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length >= 2) {
            iv = parts[0];
            key = parts[1];
        }
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }

    /** The transaction (or profile) that the next key, IV and checksum are for. */
    public void recordTxId(String txId) {
        this.txId = txId;
    }

    /** MD5 of the text's UTF-8 bytes, as upper-case hex (callers lower-case it where a page wants that). */
    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
