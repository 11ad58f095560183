/*
 * Reads one stored zip entry from a RandomAccessFile, limited to length bytes, and decrypts each
 * chunk in place when a decrypter is present. When a read comes up short on a split archive, it
 * closes the current part and continues in the next. AES reads are kept to 16-byte multiples. Once
 * the whole entry is consumed, the 10 authentication bytes after the data are stored on the
 * decrypter. bytesRead bounds every read, drives available and triggers that final step.
 */
package app.zipstream;

import java.io.IOException;
import java.io.RandomAccessFile;

import crypto.AesDecrypter;
import crypto.Decrypter;
import net.lingala.zip4j.exception.ZipException;
import unzip.EntryExtractor;

public class ZipFileEntryStream extends BaseZipInputStream{
    private RandomAccessFile file;
    /**
     * bytesRead counts data bytes already returned and length is the entry's data size, so length
     * - bytesRead is what remains.
     */
    private long bytesRead, length;
    private Decrypter decrypter;
    private byte[] singleByteBuffer = new byte[1];
    private EntryExtractor zipModel;
    /**
     * Holds one 16-byte AES block for single-byte reads; blockPos is the next index to hand out,
     * and 0 or 16 means a refill is due.
     */
    private byte[] blockBuffer = new byte[16];
    private int blockPos = 0;
    private boolean aesEnabled = false;
    private int lastReadCount = -1;

    public ZipFileEntryStream(RandomAccessFile file, long offset, long length, EntryExtractor zipModel)
    {
        this.file = file;
        this.zipModel = zipModel;
        bytesRead = 0;
        decrypter = zipModel.getDecrypter();
        this.length = length;
        // AES handling is on only for an encrypted entry whose header reports encryption method
        // 99.
        aesEnabled = zipModel.getFileHeader().isEncrypted() && zipModel.getFileHeader().getEncryptionMethod() == 99;
    }

    public int available() {
        long amount = length - bytesRead;

        // Clamped for large entries: with 3,000,000,000 bytes left this returns Integer.MAX_VALUE.
        if (amount > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return (int)amount;
        }
    }

    public EntryExtractor getZipModel() {
        return zipModel;
    }

    public void close() throws IOException {
        file.close();
    }

    protected void checkAuthBytes() throws IOException {
        if (aesEnabled) {
            // Once auth bytes are stored, later calls at end of stream return immediately instead
            // of reading again.
            if (decrypter != null &&
                    decrypter instanceof AesDecrypter) {
                if (((AesDecrypter)decrypter).getStoredAuthBytes() != null) {
                    return;
                }

                byte[] authentication = new byte[10];
                int count = file.read(authentication);
                // A short read means the bytes run into the next split part, so reading resumes
                // there at index count, with -1 treated as 0 bytes read; a non-split archive
                // cannot continue and the read fails.
                if (count != 10) {
                    if (zipModel.getArchiveInfo().isSplitArchive()) {
                        file.close();
                        file = zipModel.openNextSplitFile();
                        if (count < 0) {
                            count = 0;
                        }
                        file.read(authentication, count, 10 - count);
                    } else {
                        throw new IOException("Error occured while reading stored AES authentication bytes");
                    }
                }
                ((AesDecrypter)zipModel.getDecrypter()).setStoredAuthBytes(authentication);
            }
        }
    }

    public int read(byte[] buff, int off, int len) throws IOException {
        // A request larger than what remains is cut down, e.g. len 4096 with 100 left becomes 100;
        // with nothing left the auth bytes are checked and -1 reports end of stream.
        if (len > (length - bytesRead)) {
            len = (int)(length - bytesRead);

            if (len == 0) {
                checkAuthBytes();
                return -1;
            }
        }

        //AES decrypt data falls at a 16 byte boundary. Please make sure we read data in 
        //multiples of 16. This way, we can check the hmac against this block later
        if (zipModel.getDecrypter() instanceof AesDecrypter) {
            // Except on the read that reaches the end, len is rounded down to a multiple of 16, so
            // 100 becomes 96; a request under 16 bytes that stops short of the end becomes 0, and
            // the call returns 0.
            if (bytesRead + (long)len < length) {
                int remainder = len % 16;
                if (remainder != 0) {
                    len -= remainder;
                }
            }
        }

        // Reading, and any switch to the next split part, happen while holding the file's lock.
        synchronized (file) {

            lastReadCount = file.read(buff, off, len);

            if (lastReadCount < len) {
                if (zipModel.getArchiveInfo().isSplitArchive()) {
                    file.close();
                    file = zipModel.openNextSplitFile();
                    if (lastReadCount < 0) {
                        lastReadCount = 0;
                    }
                    // Only one continuation read is made; it fills the rest of the request after
                    // the bytes already read, and its count is added only when positive.
                    int newReadCount = file.read(buff, off + lastReadCount, len - lastReadCount);
                    if (newReadCount > 0) {
                        lastReadCount += newReadCount;
                    }
                }
            }
        }

        if (lastReadCount > 0) {
            if (decrypter != null) {
                try {
                    // Decryption runs in place over just the bytes read, so buff holds plain data
                    // on return.
                    decrypter.decrypt(buff, off, lastReadCount);
                } catch (ZipException e) {
                    throw new IOException(e.getMessage());
                }
            }

            bytesRead += lastReadCount;
        }

        // Reaching the end triggers the auth read at once, while the file is positioned just past
        // the entry data.
        if (bytesRead >= length) {
            checkAuthBytes();
        }

        return lastReadCount;
    }

    /**
     * Skips the number of bytes supplied
     */
    public long skip(long n) throws IOException {
        // Bytes are read and discarded, so the file position and the decrypter move with the counter.
        if (n < 0) {
            throw new IllegalArgumentException();
        }

        // Clamped to what remains, e.g. length 100, bytesRead 90 and n 50 skips at most 10 bytes.
        if (n > (length - bytesRead)) {
            n = (length - bytesRead);
        }

        long skipped = 0;
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    public int read() throws IOException {
        if (bytesRead >= length) {
            return -1;
        }

        //In case, if AES then always read block of 16 bytes at one time
        //because the data falls at 16 byte boundary and the data needs to
        //processed at 16 byte boundary.
        if (aesEnabled) {
            // A refill reads a whole 16-byte block through read(byte[]), and the bytes are then
            // handed out one per call until blockPos reaches 16.
            if (blockPos == 0 || blockPos == 16) {
                if (read(blockBuffer) == -1) {
                    return -1;
                }
                blockPos = 0;
            }

            // Masking with 0xff maps a signed byte to 0..255, e.g. byte -1 becomes 255, so only
            // end of stream yields -1.
            return blockBuffer[blockPos++] & 0xff;
        }
        else {
            if (read(singleByteBuffer, 0, 1) == -1) {
                return -1;
            }
            return singleByteBuffer[0] & 0xff;
        }
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
}
