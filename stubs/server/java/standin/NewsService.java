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
 * id, URL-encoded name, the list's URL template), the video channels (videochannel records, the
 * same fields) and no channels or statements.</li>
 * <li>GetMtkNewsList?cateid=...: the market's news, that is all news of the data.</li>
 * <li>GetStockNewsList?stkids=a,b: the news of those stocks.</li>
 * <li>GetCateNewsList: the records of that category (none in the data).</li>
 * <li>GetVideoList?channelid=...: the video records of that channel (paged by their id as sortKey),
 * GetVideoInfo?id=...: that video.</li>
 * <li>GetNewsInfo?id=... / GetNewsStock?id=...: the stock a news item names (its record's code).</li>
 * </ul>
 * Lists are newest first, 20 a page (count=N: N a page); nextid=ID asks for the items after the
 * one with that id. A news item's or a video's title is URL-encoded, as the news and video pages decode it.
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
            StringBuilder videoChannels = new StringBuilder();
            for (Map<String, String> c : market.table("videochannel")) {
                videoChannels.append(videoChannels.length() > 0 ? "," : "").append("{\"id\":").append(StandInServers.quote(c.get("id")))
                        .append(",\"name\":").append(StandInServers.quote(URLEncoder.encode(c.get("name"), StandardCharsets.UTF_8)))
                        .append(",\"url\":").append(StandInServers.quote(c.get("url"))).append('}');
            }
            return "{\"root\":{\"rc\":\"000\",\"item\":[{\"categories\":[" + cates
                    + "],\"channels\":[],\"videoChannels\":[" + videoChannels + "],\"declarations\":[]}]}}";
        }
        if (name.equals("GetNewsInfo") || name.equals("GetNewsStock")) {
            return newsStocks(market, name, params.getOrDefault("id", ""));
        }
        if (name.equals("GetVideoList") || name.equals("GetVideoInfo")) {
            return videos(market, name, params);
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
        int page = params.containsKey("count") ? Integer.parseInt(params.get("count")) : PAGE;
        for (int i = from; i < news.size() && i < from + page; i++) {
            Map<String, String> n = news.get(i);
            String t = n.get("time");
            items.append(items.length() > 0 ? "," : "").append("{\"id\":").append(StandInServers.quote(n.get("id")))
                    .append(",\"newsId\":").append(StandInServers.quote(n.get("id")))
                    .append(",\"title\":").append(StandInServers.quote(URLEncoder.encode(n.get("title"), StandardCharsets.UTF_8)))
                    .append(",\"time\":").append(StandInServers.quote(t.substring(4, 6) + "/" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12)))
                    .append(",\"url\":").append(StandInServers.quote("news/" + n.get("id")))
                    .append(",\"mediaType\":0,\"stats\":{\"count\":\"0\"}}");
        }
        return "{\"root\":{\"rc\":\"000\",\"item\":[" + items + "]}}";
    }

    /**
     * A news item's page data: the stock it names (its record's code, when the data has that
     * stock), as links (relatedStocks: stockId, URL-encoded stockName) and as codes (stocks); a
     * video's data (GetNewsStock) gives the links as stocks.
     */
    private static String newsStocks(StandInServers.Market market, String name, String id) {
        StringBuilder links = new StringBuilder();
        StringBuilder codes = new StringBuilder();
        for (Map<String, String> n : market.find("news", "id", id)) {
            for (Map<String, String> stock : market.find("stock", "code", n.get("code"))) {
                links.append(links.length() > 0 ? "," : "").append("{\"stockId\":").append(StandInServers.quote(stock.get("code")))
                        .append(",\"stockName\":").append(StandInServers.quote(URLEncoder.encode(stock.get("name"), StandardCharsets.UTF_8))).append('}');
                codes.append(codes.length() > 0 ? "," : "").append("{\"code\":").append(StandInServers.quote(stock.get("code"))).append('}');
                break;
            }
        }
        String item = name.equals("GetNewsInfo")
                ? "{\"id\":" + StandInServers.quote(id) + ",\"relatedStocks\":[" + links + "],\"stocks\":[" + codes + "]}"
                : "{\"id\":" + StandInServers.quote(id) + ",\"stocks\":[" + links + "]}";
        return "{\"root\":{\"rc\":\"000\",\"item\":[" + item + "]}}";
    }

    /**
     * A channel's videos, newest first, 20 a page after nextid (a video's id, its sortKey), or one
     * video (GetVideoInfo).
     */
    private static String videos(StandInServers.Market market, String name, Map<String, String> params) {
        List<Map<String, String>> videos = name.equals("GetVideoInfo")
                ? market.find("video", "id", params.getOrDefault("id", ""))
                : market.find("video", "channel", params.getOrDefault("channelid", ""));
        videos.sort((a, b) -> b.get("time").compareTo(a.get("time")));
        int from = 0;
        for (int i = 0; params.containsKey("nextid") && i < videos.size(); i++) {
            if (params.get("nextid").equals(videos.get(i).get("id"))) {
                from = i + 1;
            }
        }
        StringBuilder items = new StringBuilder();
        for (int i = from; i < videos.size() && i < from + PAGE; i++) {
            Map<String, String> v = videos.get(i);
            String t = v.get("time");
            items.append(items.length() > 0 ? "," : "").append("{\"id\":").append(StandInServers.quote(v.get("id")))
                    .append(",\"sortKey\":").append(StandInServers.quote(v.get("id")))
                    .append(",\"title\":").append(StandInServers.quote(URLEncoder.encode(v.get("title"), StandardCharsets.UTF_8)))
                    .append(",\"time\":").append(StandInServers.quote(t.substring(4, 6) + "/" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12)))
                    .append(",\"url\":").append(StandInServers.quote("video/" + v.get("videoId")))
                    .append(",\"videoId\":").append(StandInServers.quote(v.get("videoId")))
                    .append(",\"stats\":{\"count\":").append(StandInServers.quote(v.get("views"))).append("}}");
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
