package crypto;

import net.lingala.zip4j.crypto.AESDecrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.AESExtraDataRecord;

/**
 * zip4j's AES decrypter of an entry, which also keeps the 10-byte authentication code stored after
 * the entry's data (read by app.zipstream.ZipFileEntryStream, checked by unzip.EntryExtractor).
 */
public class AesDecrypter extends AESDecrypter implements Decrypter {
    private byte[] storedAuthBytes;

    public AesDecrypter(AESExtraDataRecord record, char[] password, byte[] salt, byte[] passwordVerifier) throws ZipException {
        super(record, password, salt, passwordVerifier, true);
    }

    public byte[] getStoredAuthBytes() {
        return storedAuthBytes;
    }

    public void setStoredAuthBytes(byte[] storedAuthBytes) {
        this.storedAuthBytes = storedAuthBytes;
    }
}
