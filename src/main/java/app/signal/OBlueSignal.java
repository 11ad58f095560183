/*
 * Gson target for ADJOBlue signals; every field comes from SignalBase.
 */
package app.signal;

public class OBlueSignal extends SignalBase<SignalItem> {
}
