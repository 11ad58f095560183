package com.drateto.telegram.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drateto.variable.object.STKItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer rules the screens rest on: records into stocks, return codes, news rows, broken answers. */
@RunWith(RobolectricTestRunner.class)
public class ParserTelegramTest {
    @Test
    public void quoteRecordFillsEveryNameOfAValueAndTheChange() {
        STKItem item = ParserTelegram.parse(ParserTelegram.ParserType.PUSH,
                "{\"root\":{\"rc\":\"000\",\"item\":{\"stockCode\":\"2317\",\"name\":\"Hon Hai\",\"dealPrice\":\"104.5\",\"yclose\":\"105\"}}}")
                .items.get(0);
        assertEquals("2317", item.code);
        assertEquals("Hon Hai", item.stockName);
        assertEquals("104.5", item.deal);
        assertEquals("105", item.yClose);
        assertEquals("-0.5", item.change);
        assertEquals("-0.48", item.changePercent);
        assertNull(item.high);
    }

    @Test
    public void brokenOrEmptyAnswersGiveNothingRatherThanFail() {
        assertTrue(ParserTelegram.parse(ParserTelegram.ParserType.QUERY, (String) null).items.isEmpty());
        assertTrue(ParserTelegram.parse(ParserTelegram.ParserType.QUERY, "(404)no data").items.isEmpty());
        assertEquals("", ParserTelegram.getReturnCode("{\"root\":"));
        assertEquals("001", ParserTelegram.getReturnCode("header {\"root\":{\"rc\":\"001\"}}"));
        assertEquals(0, ParserTelegram.parseNewsList("{\"root\":{\"rc\":\"000\"}}").length);
    }

    @Test
    public void newsRowsHoldTimeIdCodeSourceAndTitle() {
        String[][] rows = ParserTelegram.parseNewsList(("{\"root\":{\"rc\":\"000\",\"item\":[{\"id\":\"N1\",\"code\":\"2330\","
                + "\"time\":\"202612140830\",\"source\":\"Wire\",\"title\":\"Revenue up\"}]}}").getBytes());
        assertArrayEquals(new String[]{"202612140830", "N1", "2330", "Wire", "Revenue up"}, rows[0]);
    }
}
