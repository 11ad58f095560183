/*
 * Gson target for ADJEpsRank signals; every field comes from SignalBase.
 */
package app.signal;

public class EpsRankSignal extends SignalBase<SignalItem> {
}
