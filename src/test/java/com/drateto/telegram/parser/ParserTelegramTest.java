/*
 * Exercises ParserTelegram's static readers directly on JSON answers, with no network involved.
 * The tests cover stock records, return codes, news rows, intraday series and the way broken or
 * empty input falls back to empty results. The last test parses two intraday answers with
 * parseNCData and merges the second into the first, the way a repeated poll would.
 */
package com.drateto.telegram.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer rules the screens rest on: records into stocks, return codes, news rows, intraday points, broken answers. */
@RunWith(RobolectricTestRunner.class)
public class ParserTelegramTest {
    @Test
    public void quoteRecordFillsEveryNameOfAValueAndTheChange() {
        // This record uses the keys stockCode, name, dealPrice and yclose. The second record uses
        // code, deal and yClose, and both fill the same STKItem fields.
        STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
                "{\"root\":{\"rc\":\"000\",\"item\":{\"stockCode\":\"2317\",\"name\":\"Hon Hai\",\"dealPrice\":\"104.5\",\"yclose\":\"105\"}}}")
                .items.get(0);
        assertEquals("2317", item.code);
        assertEquals("Hon Hai", item.stockName);
        assertEquals("104.5", item.deal);
        assertEquals("105", item.yClose);
        // The change is 104.5 − 105 = −0.5, and −0.5 / 105 × 100 = −0.476, which rounds to −0.48.
        assertEquals("-0.5", item.change);
        assertEquals("-0.48", item.changePercent);
        assertEquals("-0.48", item.range); // the range is the change in percent, not the change
        // A value missing from the record stays null rather than becoming an empty string.
        assertNull(item.high);
        // with an up/down flag the flag carries the sign, as the screens put it before the change
        item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
                "{\"root\":{\"rc\":\"000\",\"item\":{\"code\":\"2317\",\"upDownFlag\":\"-\",\"deal\":\"104.5\",\"yClose\":\"105\"}}}")
                .items.get(0);
        // When a flag is present, upDownPrice and changePercent hold the magnitude without a sign.
        assertEquals("0.5", item.upDownPrice);
        assertEquals("0.48", item.changePercent);
    }

    @Test
    public void brokenOrEmptyAnswersGiveNothingRatherThanFail() {
        // The cast picks the String overload, since parse also takes a byte array, as the push
        // listener in QuoteFromStandInTest uses it.
        assertTrue(ParserTelegram.parse(ParserTelegram.ParserType.QUERY, (String) null).items.isEmpty());
        assertTrue(ParserTelegram.parse(ParserTelegram.ParserType.QUERY, "(404)no data").items.isEmpty());
        // Truncated JSON gives an empty return code rather than an exception.
        assertEquals("", ParserTelegram.getReturnCode("{\"root\":"));
        // Text in front of the JSON is skipped, and the rc is still found.
        assertEquals("001", ParserTelegram.getReturnCode("header {\"root\":{\"rc\":\"001\"}}"));
        // An answer without an item key gives a zero-length array, not null.
        assertEquals(0, ParserTelegram.parseNewsList("{\"root\":{\"rc\":\"000\"}}").length);
    }

    @Test
    public void newsRowsHoldTimeIdCodeSourceAndTitle() {
        String[][] rows = ParserTelegram.parseNewsList(("{\"root\":{\"rc\":\"000\",\"item\":[{\"id\":\"N1\",\"code\":\"2330\","
                + "\"time\":\"202612140830\",\"source\":\"Wire\",\"title\":\"Revenue up\"}]}}").getBytes());
        // Each row is ordered time, id, code, source, title, which is not the order of the keys in
        // the JSON.
        assertArrayEquals(new String[]{"202612140830", "N1", "2330", "Wire", "Revenue up"}, rows[0]);
    }

    /** The intraday poll asks again from the last held minute: that minute's point is replaced, later ones follow. */
    @Test
    public void polledIntradayPointsReplaceTheirMinuteAndFollowTheHeldOnes() {
        NCData held = nc("{\"root\":{\"code\":\"TXFL5\",\"dataCount\":3,\"minuteIndexes\":[0,45,120],\"prices\":[23020,23100,22950],"
                + "\"volumes\":[9000,20000,18000],\"highPrice\":23100,\"lowPrice\":22950}}");
        // Minute 120 is in both answers. The poll's values (price 22940, volume 18500) replace the
        // held ones (22950, 18000), and minute 195 is appended after it.
        held.merge(nc("{\"root\":{\"code\":\"TXFL5\",\"dataCount\":4,\"minuteIndexes\":[120,195],\"prices\":[22940,23000],"
                + "\"volumes\":[18500,21000],\"highPrice\":23100,\"lowPrice\":22940}}"));
        assertEquals(Arrays.asList(0, 45, 120, 195), held.minuteIndexes);
        assertEquals(Arrays.asList(23020.0, 23100.0, 22940.0, 23000.0), held.prices);
        assertEquals(Arrays.asList(9000.0, 20000.0, 18500.0, 21000.0), held.volumes);
        // dataCount and lowPrice take the polled answer's values, 4 and 22940. highPrice is 23100
        // in both answers.
        assertEquals(4, held.dataCount);
        assertEquals(22940.0, held.lowPrice, 0);
    }

    private static NCData nc(String answer) {
        // parseNCData returns a list whose first element is the NCData. A fresh STKItem is passed
        // as the stock it belongs to.
        return (NCData) ParserTelegram.parseNCData(new STKItem(), answer.getBytes(StandardCharsets.UTF_8)).get(0);
    }
}
