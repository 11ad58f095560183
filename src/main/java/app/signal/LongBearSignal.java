/*
 * Gson target for ADJLongBear signals; every field comes from SignalBase.
 */
package app.signal;

public class LongBearSignal extends SignalBase<SignalItem> {
}
