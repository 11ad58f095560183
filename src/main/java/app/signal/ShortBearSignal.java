/*
 * Gson target for ADJShortBear signals; every field comes from SignalBase.
 */
package app.signal;

public class ShortBearSignal extends SignalBase<SignalItem> {
}
