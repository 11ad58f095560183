/*
 * Encrypts text with an RSA public key (Base64 X.509) and PKCS#1 v1.5 padding: its UTF-8 bytes are
 * cut into chunks, each encrypted alone, and the joined blocks return as one Base64 line.
 */
package u6;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a TP request with the server's RSA public key (Base64 X.509), for NetworkManager.
 */
public class CryptoUtil {
    public static String encrypt(String publicKey, String text) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        // The largest chunk one block can take is the modulus size less the 11 bytes of padding; a
        // 2048-bit key gives 256 - 11 = 245 bytes.
        int block = cipher.getOutputSize(0) - 11;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += block) {
            out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
