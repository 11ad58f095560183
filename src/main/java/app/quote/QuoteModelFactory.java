/*
 * Turns a JSON string into the quote table type chosen by a screen name and a channel group, then
 * initialises it. The two names are joined into one channel id, and a switch maps each known id to
 * one QuoteTable subclass. Gson then fills an instance of that class from the JSON. An unknown id
 * yields null without any initialisation. The returned table is raw-typed, so callers get no
 * element type check from it.
 */
package app.quote;

import android.content.Context;

import com.google.gson.Gson;

public class QuoteModelFactory {
    /**
     * A null return means the channel has no mapping, and callers must handle it. Gson's
     * JsonSyntaxException on malformed JSON is not caught here and reaches the caller.
     */
    public static QuoteTable create(Context context, String json, String screenName, String channelGroup) {
        // The id is the screen name, an underscore and the group, so ABjrankn1 with group 1 gives
        // ABjrankn1_1. A null part is concatenated as the text null, so the switch never receives
        // null; such an id simply matches no case.
        String channelId = screenName + "_" + channelGroup;
        // The variable is assigned on every path that reaches init, because the default branch
        // returns early.
        QuoteTable table;
        // A string switch compares whole strings with equals, so each id must match exactly,
        // including case. There is no prefix or partial matching.
        switch (channelId) {
            case "ABjrankn1_1":
                // Each branch creates a new Gson with default settings, and Gson sets only the
                // fields present in the JSON. FullQuoteModel then updates the deal, change, change
                // percent and volume of each row.
                table = new Gson().fromJson(json, FullQuoteModel.class);
                break;
            case "ABjrankn1_2":
                // The cases differ only in their target class. Mapping a new channel means adding
                // one case with its id and class.
                table = new Gson().fromJson(json, DealPriceRangeVolumeUpdater.class);
                break;
            case "ABjrankn1_3":
                table = new Gson().fromJson(json, DealStartDayVolumeUpdaterA.class);
                break;
            case "ABjrankn1_4":
                table = new Gson().fromJson(json, DealStartDayVolumeUpdaterB.class);
                break;
            case "ABjrankn1_5":
                table = new Gson().fromJson(json, DealCapitalVolumeUpdater.class);
                break;
            case "ABjrankn1_6":
                table = new Gson().fromJson(json, DealPriceVolumeUpdater.class);
                break;
            case "ABjrankn1_7":
                table = new Gson().fromJson(json, DealPriceVolumeUpdaterB.class);
                break;
            case "ABjrankn1_8":
                table = new Gson().fromJson(json, DealPriceRangeVolumeUpdaterB.class);
                break;
            case "ABjrankn1_9":
                table = new Gson().fromJson(json, DealQuoteTable.class);
                break;
            case "ABjrankn2_1":
                table = new Gson().fromJson(json, RangeQuoteTable.class);
                break;
            case "ABjrankn2_2":
                table = new Gson().fromJson(json, VolumeQuoteTable.class);
                break;
            case "ABjrankn2_3":
                table = new Gson().fromJson(json, PriceQuoteTable.class);
                break;
            case "ABjrankn2_4":
                table = new Gson().fromJson(json, FullQuoteTable.class);
                break;
            case "ABjrankn2_5":
                table = new Gson().fromJson(json, BundleQuoteTable.class);
                break;
            case "ABjrankn2_6":
                table = new Gson().fromJson(json, ExtendedQuoteTable.class);
                break;
            case "ABjrankn2_7":
                table = new Gson().fromJson(json, IocBuyQuoteTable.class);
                break;
            case "ABjrankn2_8":
                table = new Gson().fromJson(json, IocSellQuoteTable.class);
                break;
            case "ABjrankn2_9":
                table = new Gson().fromJson(json, FullQuoteUpdater.class);
                break;
            case "ABjrankn3_1":
                table = new Gson().fromJson(json, PriceQuoteUpdaterA.class);
                break;
            case "ABjrankn3_2":
                table = new Gson().fromJson(json, PriceQuoteUpdaterB.class);
                break;
            case "ABjrankn3_3":
                table = new Gson().fromJson(json, PriceQuoteUpdaterC.class);
                break;
            case "ABjrankn3_4":
                table = new Gson().fromJson(json, PriceQuoteUpdaterD.class);
                break;
            case "ABjrankn3_5":
                table = new Gson().fromJson(json, PriceQuoteUpdaterE.class);
                break;
            case "ABjrankn3_6":
                table = new Gson().fromJson(json, PriceQuoteUpdaterF.class);
                break;
            case "ABjrankn3_7":
                // VolumeQuoteModel refreshes only the volume column and flags it as v.
                table = new Gson().fromJson(json, VolumeQuoteModel.class);
                break;
            case "ABjrankn3_8":
                // PriceChangeQuoteModel refreshes only the change column and flags it as chg.
                table = new Gson().fromJson(json, PriceChangeQuoteModel.class);
                break;
            case "ABjrankn4_1":
                table = new Gson().fromJson(json, DealPriceUpdater.class);
                break;
            case "ABjrankn4_2":
                table = new Gson().fromJson(json, DealPriceUpdaterB.class);
                break;
            case "ABjrankn4_3":
                table = new Gson().fromJson(json, DealPriceUpdaterC.class);
                break;
            case "ABjrankn4_4":
                table = new Gson().fromJson(json, DealPriceUpdaterD.class);
                break;
            case "ABjrankn4_5":
                table = new Gson().fromJson(json, DealPriceUpdaterE.class);
                break;
            case "ABjrankn4_6":
                table = new Gson().fromJson(json, DealPriceUpdaterF.class);
                break;
            case "ABjrankn5_1":
                table = new Gson().fromJson(json, NoOpUpdaterG.class);
                break;
            case "ABjrankn5_2":
                table = new Gson().fromJson(json, NoOpUpdaterI.class);
                break;
            case "ABjrankn5_3":
                table = new Gson().fromJson(json, NullDealQuoteTable.class);
                break;
            case "ABjrankn5_4":
                table = new Gson().fromJson(json, NullChangeQuoteTable.class);
                break;
            case "ABjrankn5_5":
                table = new Gson().fromJson(json, NullRangeQuoteTable.class);
                break;
            case "ABjrankn5_6":
                table = new Gson().fromJson(json, NullVolumeQuoteTable.class);
                break;
            case "ABjrankn5_7":
                table = new Gson().fromJson(json, NullPriceQuoteTable.class);
                break;
            case "ABjrankn5_8":
                table = new Gson().fromJson(json, NullFullQuoteTable.class);
                break;
            case "ABjrankn6_1":
                table = new Gson().fromJson(json, NullBundleQuoteTable.class);
                break;
            case "ABjrankn6_2":
                table = new Gson().fromJson(json, NullExtendedQuoteTable.class);
                break;
            case "ABjrankn6_3":
                table = new Gson().fromJson(json, NullIocQuoteTable.class);
                break;
            case "ABjrankn6_4":
                table = new Gson().fromJson(json, NoOpFullQuoteUpdater.class);
                break;
            case "ABjrankn6_5":
                table = new Gson().fromJson(json, NoOpPriceQuoteUpdaterA.class);
                break;
            case "ABjrankn6_6":
                table = new Gson().fromJson(json, NoOpPriceQuoteUpdaterB.class);
                break;
            case "ABjrankn6_7":
                table = new Gson().fromJson(json, NoOpPriceQuoteUpdaterC.class);
                break;
            case "ABjrankn7_1":
                table = new Gson().fromJson(json, NoOpPriceQuoteUpdaterD.class);
                break;
            case "ABjrankn7_2":
                table = new Gson().fromJson(json, NoOpPriceQuoteUpdaterE.class);
                break;
            case "ABjrankn8_1":
                table = new Gson().fromJson(json, NoOpPriceQuoteUpdaterF.class);
                break;
            case "ABjrankn8_2":
                // NoopRankModel ignores every update, so its rows stay as the JSON gave them.
                table = new Gson().fromJson(json, NoopRankModel.class);
                break;
            case "ABjrankn8_3":
                // NoopQuoteModel likewise ignores all updates.
                table = new Gson().fromJson(json, NoopQuoteModel.class);
                break;
            case "ABjrankn8_4":
                table = new Gson().fromJson(json, NoOpUpdaterA.class);
                break;
            case "ABjrankn8_5":
                table = new Gson().fromJson(json, NoOpUpdaterB.class);
                break;
            case "ABjrankn9_1":
                table = new Gson().fromJson(json, NoOpUpdaterC.class);
                break;
            case "ABjrankn9_2":
                table = new Gson().fromJson(json, NoOpUpdaterD.class);
                break;
            case "ABjrankn9_3":
                table = new Gson().fromJson(json, NoOpUpdaterE.class);
                break;
            case "ABjrankn9_4":
                table = new Gson().fromJson(json, NoOpUpdaterF.class);
                break;
            case "ABjrankn9_5":
                table = new Gson().fromJson(json, NoOpUpdaterH.class);
                break;
            // ABjrankn2_10 is its own id and does not collide with ABjrankn2_1, because matching
            // compares whole strings. Its position after the ninth-series cases has no effect on
            // which branch runs.
            case "ABjrankn2_10":
                table = new Gson().fromJson(json, ChangeQuoteTable.class);
                break;
            default:
                // Returning here skips init, so an unknown id never produces a half-initialised
                // table.
                return null;
        }
        // init runs only after Gson has filled the fields. It receives the same combined id that
        // selected the class.
        table.init(context, channelId);
        return table;
    }
}
