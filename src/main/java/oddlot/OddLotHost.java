package oddlot;

/**
 * An activity that shows the odd-lot order answers: an error's code and message, and an entry of
 * its answer log (kind, request, message).
 */
public interface OddLotHost {
    void showError(String code, String message);

    void putEntry(String kind, String request, String message);
}
