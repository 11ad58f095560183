/*
 * Gson target for ADJAllBlue signals; every field comes from SignalBase.
 */
package app.signal;

public class AllBlueSignal extends SignalBase<SignalItem> {

}
