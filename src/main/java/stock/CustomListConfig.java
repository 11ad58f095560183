package stock;

/**
 * How many custom stock lists the user has: the plain ones and the securities firm's, as the login
 * flow sets them from the settings CUSTOM_LIST_COUNT and SECURITIES_CUSTOM_LIST_COUNT.
 */
public class CustomListConfig {
    public static int listCount = 5;
    public static int securitiesListCount = 5;
}
