/*
 * Gson target for ADJLongBull signals; every field comes from SignalBase.
 */
package app.signal;

public class LongBullSignal extends SignalBase<SignalItem> {
}
