package app.plugin;

public interface StorageWriter {
    void putPair(String key, Object value);
    void removeKey(String key);
    /**
     * Unlike putPair, putEntry takes a folder as well as a key and value.
     */
    void putEntry(String folder, String key, String value);
}
