package popup;

/** A server message shown in a popup, and the command its OK button runs. */
public class PopupData {
    public final String message;
    public final String command;

    public PopupData(String message, String command) {
        this.message = message;
        this.command = command;
    }
}
