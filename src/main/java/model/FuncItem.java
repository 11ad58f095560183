package model;

import android.graphics.drawable.Drawable;

/**
 * One function tile of the function pickers and editors (common functions, VallaVio): its id and
 * name, the icon (a drawable, or the name of an icon image), the menu target and title it opens (its id and name),
 * its function code and command, and its type (0 = an empty slot or a function not chosen, 1 = a
 * chosen function; the editors' empty slots are new FuncItems). The editors read the type as the
 * item's state: the adapters set it when a function is chosen, the screens save the items of state 1.
 */
public class FuncItem {
    private String id = "";
    private String name = "";
    private Drawable icon;
    public String iconName;
    public String code = "";
    public String command;
    private int type;
    private int sourceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /** The menu target is the function's id, its title its name (the overview page sets and reads them so). */
    public String getTarget() {
        return id;
    }

    public void setTarget(String target) {
        this.id = target;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getCode() {
        return code;
    }

    public String getCommand() {
        return command;
    }

    public int getState() {
        return type;
    }

    public void setState(int state) {
        this.type = state;
    }
}
