/*
 * Casts the context to IFunction, which throws otherwise, and passes key and value to showMessage.
 */
package app.account.bridge;

import android.content.Context;

import com.drateto.variable.object.IFunction;

public class FunctionDispatcher {
    public static void invoke(Context context, String key, String value) {
        ((IFunction) context).showMessage(context, key, value);
    }
}
