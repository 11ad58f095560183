package unzip;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.CRC32;

import crypto.AesDecrypter;
import crypto.Decrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipModel;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * One zip entry being extracted, as app.zipstream's entry streams read it: the archive (zip4j's
 * model), the entry's header, the decrypter of its data, and the CRC of the bytes read so far.
 * A split archive's parts are name.z01, name.z02, ... and the last one is name.zip.
 */
public class EntryExtractor {
    private final ZipModel archive;
    private final Header header;
    private final Decrypter decrypter;
    private final CRC32 crc = new CRC32();
    private int splitIndex;

    public EntryExtractor(ZipModel archive, FileHeader fileHeader, Decrypter decrypter) {
        this.archive = archive;
        this.header = new Header(fileHeader);
        this.decrypter = decrypter;
        this.splitIndex = fileHeader.getDiskNumberStart();
    }

    public ZipModel getArchiveInfo() {
        return archive;
    }

    public Header getFileHeader() {
        return header;
    }

    public Decrypter getDecrypter() {
        return decrypter;
    }

    /** Opens the part after the one read so far, at its start. */
    public RandomAccessFile openNextSplitFile() throws IOException {
        String path = archive.getZipFile().getPath();
        splitIndex++;
        if (splitIndex < archive.getEndOfCentralDirectoryRecord().getNumberOfThisDisk()) {
            path = path.substring(0, path.lastIndexOf('.')) + (splitIndex < 9 ? ".z0" : ".z") + (splitIndex + 1);
        }
        return new RandomAccessFile(new File(path), "r");
    }

    public void updateCrc(int b) {
        crc.update(b);
    }

    public void updateCrc(byte[] b, int off, int len) {
        crc.update(b, off, len);
    }

    /** An AES entry is checked by its authentication code, any other by its CRC. */
    public void checkCrc() throws ZipException {
        if (decrypter instanceof AesDecrypter) {
            byte[] stored = ((AesDecrypter) decrypter).getStoredAuthBytes();
            byte[] calculated = ((AesDecrypter) decrypter).getCalculatedAuthenticationBytes(0);
            if (stored == null || !Arrays.equals(stored, Arrays.copyOf(calculated, stored.length))) {
                throw new ZipException("invalid CRC (MAC) for file: " + header.entry.getFileName());
            }
        } else if (crc.getValue() != header.entry.getCrc()) {
            throw new ZipException("invalid CRC for file: " + header.entry.getFileName());
        }
    }

    /** The entry's header; the encryption method by its zip code: -1 none, 0 standard, 99 AES. */
    public static class Header {
        final FileHeader entry;

        Header(FileHeader entry) {
            this.entry = entry;
        }

        public boolean isEncrypted() {
            return entry.isEncrypted();
        }

        public int getEncryptionMethod() {
            EncryptionMethod method = entry.getEncryptionMethod();
            return method == EncryptionMethod.AES ? 99 : method == null || method == EncryptionMethod.NONE ? -1 : 0;
        }
    }
}
