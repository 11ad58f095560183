package callback;

/**
 * What the menus ask of the host when an entry is picked: open the function of a code (with its
 * data), record the pick, and pass on a function's command.
 */
public interface FunctionCallback {
    /** Opens the function of the code, with the entry's data. */
    void putValue(String code, Object data);

    /** Opens the function of the code. */
    void clearKey(String code);

    /** Records that a function was opened (code, name). */
    void recordFunction(String code, String name);

    void onFunctionCommand(String funcName, String cmdType);

    void logFunction(String command, String label, String message);
}
