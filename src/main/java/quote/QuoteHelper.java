package quote;

import com.drateto.securities.utility.TPParameters;

import java.util.HashMap;

/**
 * The order pages' display and limit switches of the app's group (AppSettings.groupCode), from the trading
 * parameters: "<name>_<group>" when the server gives one for the group, else "<name>". A value of Y or 1 is on.
 * AlertOnly: the sell-now notice is shown alone, in red, without its divider. EtfLimit: the ETF order limit check.
 */
public class QuoteHelper {

    private static final QuoteHelper INSTANCE = new QuoteHelper();

    private String groupCode = "";
    private boolean alertOnly;
    private boolean etfLimit;

    public static QuoteHelper getInstance() {
        return INSTANCE;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode == null ? "" : groupCode;
    }

    public void setGroup(String groupCode) {
        setGroupCode(groupCode);
    }

    /** Reads the switches again. */
    public void init() {
        alertOnly = isOn("AlertOnly");
        etfLimit = isOn("EtfLimit");
    }

    public void refresh() {
        init();
    }

    public boolean isAlertOnly() {
        return alertOnly;
    }

    public boolean isCompactStyle() {
        return alertOnly;
    }

    public boolean isEtfLimitEnabled() {
        return etfLimit;
    }

    public boolean isEtfLimit() {
        return etfLimit;
    }

    private boolean isOn(String name) {
        HashMap<String, String> params = TPParameters.getInstance().getParameterMap();
        String value = params.get(name + "_" + groupCode);
        if (value == null) {
            value = params.get(name);
        }
        return value != null && (value.equalsIgnoreCase("Y") || value.equals("1"));
    }

    /** {tradable flag, message}: "N" and the item's notice when the item's trade flag says it can't be traded, else "Y". */
    public static String[] checkTradable(com.drateto.variable.object.STKItem item) {
        if ("N".equalsIgnoreCase(item.tradeFlag)) {
            return new String[]{"N", item.notice == null ? "" : item.notice};
        }
        return new String[]{"Y", ""};
    }
}
