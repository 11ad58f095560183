/*
 * Gson target for ADJRBlue signals; every field comes from SignalBase.
 */
package app.signal;

public class RBlueSignal extends SignalBase<SignalItem> {
}
