/*
 * Wraps a BaseZipInputStream and feeds every byte it returns into the entry's CRC through the
 * source's EntryExtractor. It then checks that CRC when the stream closes. Skips go straight to
 * the source, and a ZipException from the check is rethrown as an IOException with the same
 * message.
 */
package app.zipstream;

import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

public class ProgressZipInputStream extends java.io.InputStream {

    private BaseZipInputStream source;

    public ProgressZipInputStream(BaseZipInputStream source) {
        this.source = source;
    }

    public int available() {
        return source.available();
    }

    public void closeStream(boolean skipCheckZipFile) throws IOException {
        try {
            source.close();

            // The source is closed first and the CRC is checked afterwards; passing true skips the
            // check, and so does a null extractor.
            if (!skipCheckZipFile && source.getZipModel() != null) {
                source.getZipModel().checkCrc();
            }
        } catch(ZipException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void close() throws IOException {
        closeStream(false);
    }

    public int read() throws IOException {
        int readval = source.read();

        // -1 marks end of stream and is kept out of the CRC.
        if (readval != -1) {
            source.getZipModel().updateCrc(readval);
        }

        return readval;
    }

    public long skip(long n) throws IOException {
        return source.skip(n);
    }

    public int read(byte[] buf) throws IOException
    {
        return read(buf, 0, buf.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int readLen = source.read(b, off, len);

        // Only the readLen bytes actually filled are added to the CRC, starting at off.
        if (readLen > 0 && source.getZipModel() != null) {
            source.getZipModel().updateCrc(b, off, readLen);
        }

        return readLen;
    }

}
