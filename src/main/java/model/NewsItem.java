package model;

import java.util.Arrays;
import java.util.List;

/** A news video's data (JSON of the news service's GetNewsStock): the stocks it names. */
public class NewsItem {
    public String id;
    private RelatedStock[] stocks;

    public List<RelatedStock> stocks() {
        return stocks == null ? null : Arrays.asList(stocks);
    }
}
