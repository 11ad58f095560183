package app.plugin;

public abstract class BasePluginApi implements PluginApi {
    @Override
    public String getMenuLabel(int position){
        // Subclasses get null labels unless they override this.
        return null;
    }
}
