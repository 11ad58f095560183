package crypto;

import net.lingala.zip4j.exception.ZipException;

/**
 * A zip entry's decrypter: zip4j's, under the name app.zipstream.ZipFileEntryStream calls.
 * decrypt() decrypts len bytes of buff from start in place.
 */
public interface Decrypter extends net.lingala.zip4j.crypto.Decrypter {
    default int decrypt(byte[] buff, int start, int len) throws ZipException {
        return decryptData(buff, start, len);
    }
}
