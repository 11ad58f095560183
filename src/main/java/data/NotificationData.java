package data;

/** A server message with the command it offers to run (shown as a notification dialog). */
public class NotificationData {
    public final String message;
    public final String command;

    public NotificationData(String message, String command) {
        this.message = message;
        this.command = command;
    }
}
