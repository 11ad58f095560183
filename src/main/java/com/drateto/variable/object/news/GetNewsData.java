package com.drateto.variable.object.news;

/**
 * A news item of a news list, with the list's counts (stats).
 */
public class GetNewsData {
    public static class Stats {
        public String count = "0";
    }

    public String id;
    public Stats stats = new Stats();
}
