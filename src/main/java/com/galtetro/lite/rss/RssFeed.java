package com.galtetro.lite.rss;

import java.util.ArrayList;

/**
 * The items of an RSS 2.0 channel, in document order.
 */
public class RssFeed {

    private final ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

    public ArrayList<RssItem> getRssItems() {
        return rssItems;
    }
}
