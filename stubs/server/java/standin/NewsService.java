package standin;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the broker's news service, reached through the RDX query service (RDX_D2Q_SERVICE:
 * "GET /Name?params" requests, see RdxServer). It answers from the data file's news and newscate
 * records, in the JSON the news screens read ({"root":{"item":[...]}}):
 * <ul>
 * <li>GetInitData?stkids=...: the start data, one item with the news categories (newscate records:
 * id, URL-encoded name, the list's URL template) and no channels, video channels or statements.</li>
 * <li>GetMtkNewsList?cateid=...: the market's news, that is all news of the data.</li>
 * <li>GetStockNewsList?stkids=a,b: the news of those stocks.</li>
 * <li>GetCateNewsList / GetVideoList: the records of that category / channel (none in the data).</li>
 * </ul>
 * Lists are newest first, 20 a page; nextid=ID asks for the items after the one with that id.
 */
final class NewsService {
    static final int PAGE = 20;

    private NewsService() {
    }

    static String answer(StandInServers.Market market, String query) {
        int q = query.indexOf('?');
        String name = q < 0 ? query : query.substring(0, q);
        Map<String, String> params = params(q < 0 ? "" : query.substring(q + 1));
        if (name.equals("GetInitData")) {
            StringBuilder cates = new StringBuilder();
            for (Map<String, String> c : market.table("newscate")) {
                cates.append(cates.length() > 0 ? "," : "").append("{\"id\":").append(StandInServers.quote(c.get("id")))
                        .append(",\"name\":").append(StandInServers.quote(URLEncoder.encode(c.get("name"), StandardCharsets.UTF_8)))
                        .append(",\"url\":").append(StandInServers.quote(c.get("url"))).append('}');
            }
            return "{\"root\":{\"rc\":\"000\",\"item\":[{\"categories\":[" + cates
                    + "],\"channels\":[],\"videoChannels\":[],\"declarations\":[]}]}}";
        }
        List<Map<String, String>> news = new ArrayList<>();
        if (name.equals("GetMtkNewsList")) {
            news = market.find("news", "id", null);
        } else if (name.equals("GetStockNewsList")) {
            List<String> codes = Arrays.asList(params.getOrDefault("stkids", "").split(","));
            for (Map<String, String> n : market.find("news", "id", null)) {
                if (codes.contains(n.get("code"))) {
                    news.add(n);
                }
            }
        }
        news.sort((a, b) -> b.get("time").compareTo(a.get("time")));
        int from = 0;
        String nextId = params.get("nextid");
        for (int i = 0; nextId != null && i < news.size(); i++) {
            if (nextId.equals(news.get(i).get("id"))) {
                from = i + 1;
            }
        }
        StringBuilder items = new StringBuilder();
        for (int i = from; i < news.size() && i < from + PAGE; i++) {
            Map<String, String> n = news.get(i);
            String t = n.get("time");
            items.append(items.length() > 0 ? "," : "").append("{\"id\":").append(StandInServers.quote(n.get("id")))
                    .append(",\"newsId\":").append(StandInServers.quote(n.get("id")))
                    .append(",\"title\":").append(StandInServers.quote(n.get("title")))
                    .append(",\"time\":").append(StandInServers.quote(t.substring(4, 6) + "/" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12)))
                    .append(",\"url\":").append(StandInServers.quote("news/" + n.get("id")))
                    .append(",\"mediaType\":0,\"stats\":{\"count\":\"0\"}}");
        }
        return "{\"root\":{\"rc\":\"000\",\"item\":[" + items + "]}}";
    }

    private static Map<String, String> params(String query) {
        Map<String, String> out = new HashMap<>();
        for (String p : query.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                out.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
