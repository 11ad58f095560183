/*
 * Gson target for ADJShortBull signals; every field comes from SignalBase.
 */
package app.signal;

public class ShortBullSignal extends SignalBase<SignalItem> {
}
