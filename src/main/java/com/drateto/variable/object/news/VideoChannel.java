package com.drateto.variable.object.news;

/**
 * A video channel tab: id, name (URL encoded) and the url of its video list.
 */
public class VideoChannel {
    public String id;
    public String name;
    public String url;
}
