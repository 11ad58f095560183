/*
 * Declares the single-byte read, the remaining-byte count and the EntryExtractor access that each
 * zip entry stream must supply.
 */
package app.zipstream;

import java.io.IOException;
import java.io.InputStream;

import unzip.EntryExtractor;

public abstract class BaseZipInputStream extends InputStream {

	public abstract int read() throws IOException;

	public abstract int available();

	public abstract EntryExtractor getZipModel();
}
