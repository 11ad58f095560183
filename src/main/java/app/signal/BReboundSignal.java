/*
 * Gson target for ADJBRebound signals; every field comes from SignalBase.
 */
package app.signal;

public class BReboundSignal extends SignalBase<SignalItem> {
}
