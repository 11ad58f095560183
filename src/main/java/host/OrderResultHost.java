package host;

/** An activity that shows the text of an order's answer itself (a banner, a dialog) when an order page reports it. */
public interface OrderResultHost {
    void showOrderResult(String text);
}
