/*
 * Gson target for ADJOStrong signals; every field comes from SignalBase.
 */
package app.signal;

public class OStrongSignal extends SignalBase<SignalItem> {
}
