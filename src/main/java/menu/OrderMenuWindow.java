package menu;

import android.app.Activity;

/** The option menu under the name the two-column stock order page uses. */
public class OrderMenuWindow extends OptionMenu {
    public OrderMenuWindow(Activity activity) {
        super(activity);
    }
}
