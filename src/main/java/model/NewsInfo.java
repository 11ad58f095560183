package model;

/**
 * A news article's page data (JSON of the news service's GetNewsInfo): the stocks it names, as
 * the related-stock links (relatedStocks) and as the codes whose quotes the page shows (stocks).
 */
public class NewsInfo {
    public String id;
    public String title;
    public RelatedStock[] relatedStocks;
    public Stock[] stocks;

    public static class Stock {
        public String code;
    }
}
