package orderbox;

import android.app.Activity;

import menu.OptionMenu;

/** The order settings menu ("order box") under the name the order frame's action bar uses. */
public class OrderBoxDialog extends OptionMenu {
    public OrderBoxDialog(Activity activity) {
        super(activity);
    }
}
