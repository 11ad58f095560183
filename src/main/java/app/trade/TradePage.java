package app.trade;

/**
 * The trading state of the app: whether trading goes through the TP server of the securities
 * the user logged in to (true until the user switches to other securities from the menu).
 */
public class TradePage {
    private static final TradePage INSTANCE = new TradePage();

    public boolean tradeWithTP = true;

    public static TradePage getInstance() {
        return INSTANCE;
    }
}
