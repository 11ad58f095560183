/*
 * Gson target for ADJLowerNet signals; every field comes from SignalBase.
 */
package app.signal;

public class LowerNetSignal extends SignalBase<SignalItem> {
}
