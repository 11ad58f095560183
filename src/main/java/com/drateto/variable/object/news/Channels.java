package com.drateto.variable.object.news;

/**
 * A news channel of the news home (JSON from the news server): id, name (URL encoded), icon and
 * the icon's version.
 */
public class Channels {
    public String id;
    public String name;
    public String version;
    public String iconUrl;
}
