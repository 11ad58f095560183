package com.pellaza;

/**
 * A row of the users-and-accounts list: its text, the text under it, whether it is checked, and
 * the user's type.
 */
public class ListItem {
    public final String title;
    public final String subtitle;
    public final boolean checked;
    public final int type;

    public ListItem(String title, String subtitle, boolean checked, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.checked = checked;
        this.type = type;
    }
}
