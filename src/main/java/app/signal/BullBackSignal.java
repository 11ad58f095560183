/*
 * Gson target for ADJBullBack signals; every field comes from SignalBase.
 */
package app.signal;

public class BullBackSignal extends SignalBase<SignalItem> {
}
