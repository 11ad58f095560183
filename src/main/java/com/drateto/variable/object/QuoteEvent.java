package com.drateto.variable.object;

/**
 * A quote server answer handed to a screen: its text content, its data field and its JSON text.
 */
public class QuoteEvent {
    public String content = "";
    public String data = "";
    public String json = "";
}
