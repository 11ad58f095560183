package model;

/** A stock a news item names: its code and (URL-encoded) name. */
public class RelatedStock {
    public String stockId;
    public String stockName;
}
