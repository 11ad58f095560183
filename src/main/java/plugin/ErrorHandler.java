package plugin;

/** A host that reports a function's error (code, page id, detail) to the user. */
public interface ErrorHandler {
    void notifyError(String code, int pageId, String detail);
}
