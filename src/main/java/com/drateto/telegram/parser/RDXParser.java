package com.drateto.telegram.parser;

import com.drateto.variable.object.STKItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Intraday data of the RDX items (StockFilter.isRdxItem), which come as text: the same fields of
 * NCData that ParserTelegram reads from the other answers.
 */
public final class RDXParser {
    private RDXParser() {
    }

    public static ArrayList<Object> parseNCData(STKItem item, String text) {
        return ParserTelegram.parseNCData(item, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }
}
