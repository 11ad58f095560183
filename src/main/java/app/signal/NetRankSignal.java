/*
 * Gson target for ADJNetRank signals; every field comes from SignalBase.
 */
package app.signal;

public class NetRankSignal extends SignalBase<SignalItem> {
}
