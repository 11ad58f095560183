/*
 * Receives a result as a market group ID, a Bundle and an object.
 */
package app.alert.diagram;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(int marketGroupID, Bundle bundle, Object obj);
}
