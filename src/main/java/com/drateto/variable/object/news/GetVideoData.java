package com.drateto.variable.object.news;

/**
 * A video of a video list: id, the key the list is paged by (sortKey) and its counts (stats).
 */
public class GetVideoData {
    public String id;
    public String sortKey;
    public GetNewsData.Stats stats = new GetNewsData.Stats();
}
