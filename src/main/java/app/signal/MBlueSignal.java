/*
 * Gson target for ADJMBlue signals; every field comes from SignalBase.
 */
package app.signal;

public class MBlueSignal extends SignalBase<SignalItem> {
}
