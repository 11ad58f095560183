package host;

/** An activity that shows a message of a trade page itself (the order frame hands it the texts of its answers). */
public interface MessageHost {
    void showMessage(String text);
}
