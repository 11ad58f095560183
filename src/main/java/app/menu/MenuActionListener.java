package app.menu;

import android.os.Bundle;

/** Receives a menu's or setting page's action: the page it came from and the function bundle to open. */
public interface MenuActionListener {
    void onAction(int pageMode, Bundle bundle);
}
