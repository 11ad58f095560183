package intent;

import util.Logger;

/**
 * The login flow's trace, written to the app's debug log (util.Logger).
 */
public final class ItemDescriptor {
    private ItemDescriptor() {
    }

    public static void log(String message) {
        Logger.log(message);
    }
}
