/*
 * Gives ModuleApi implementations shared defaults: it stores the server data and custom stock list
 * handed in, lists the IP socket names known to NetworkManager, and answers several methods with
 * null, true or false. Subclasses supply the ModuleApi methods left abstract, and override
 * getColumns to change what loadColumns returns.
 */
package app.plugin;

import android.app.Activity;

import com.drateto.variable.object.STKItem;

public abstract class BaseModule implements ModuleApi {
    /** The module's part of the login's server data. */
    protected android.os.Bundle serverData;

    /** The custom stock list the login handed over. */
    protected String stockList;

    @Override
    public void setServerData(android.os.Bundle data) {
        this.serverData = data;
    }

    /** The IP servers of the server's table. */
    @Override
    public java.util.ArrayList<String> getRegisteredIps() {
        java.util.ArrayList<String> ips = new java.util.ArrayList<String>();
        for (String name : app.net.NetworkManager.getInstance().getSocketNames()) {
            // String.matches must match the whole name, so each pattern accepts only its prefix
            // plus exactly one letter or digit: IP1 and TLSIPA pass, IP12 does not.
            if (name.matches("^IP[A-Za-z0-9]") || name.matches("^TLSIP[A-Za-z0-9]")) {
                ips.add(name);
            }
        }
        return ips;
    }

    @Override
    public String[] saveGroups(Activity activity, String groups) {
        return null;
    }

    @Override
    public void syncStockList(Activity activity, String stockData) {
        this.stockList = stockData;
    }


    @Override
    public String getModuleName() {
        return "NonIMPL";
    }

    public String[] getColumns(String menuRid) {
        return null;
    }

    @Override
    public boolean finishService(String phoneSn, String equType, STKItem[] stkItems) {
        return true;
    }

    /**
     * Delegates to getColumns, so this returns null unless a subclass overrides getColumns.
     */
    @Override
    public String[] loadColumns(Activity act, String menuRid) {
        return getColumns(menuRid);
    }

    @Override
    public String resolveName(String code) {
        return null;
    }

    @Override
    public String buildLink(Activity act, String code) {
        return null;
    }

    @Override
    public boolean isMarquee() {
        return false;
    }
}
