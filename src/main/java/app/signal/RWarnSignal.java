/*
 * Gson target for ADJRWarn signals; every field comes from SignalBase.
 */
package app.signal;

public class RWarnSignal extends SignalBase<SignalItem> {
}
