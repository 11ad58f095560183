/*
 * Holds one implementation of each plugin interface in public static fields, which stay null until
 * some code assigns them.
 */
package app.plugin;

public class ServiceLocator {
    public static FunctionFragmentProvider fragmentProvider;
    public static SessionHandler sessionHandler;
    public static AccountSettings accountSettings;
    public static PluginApi pluginApi;
    public static ModuleApi moduleApi;
    public static StockActionHandler stockActionHandler;
}
