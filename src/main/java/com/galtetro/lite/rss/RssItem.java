/*
 * Holds one item's title, description, link and parsed publication date. The setters are
 * package-private, so only classes in this package, such as RssReader, fill them. pubDate is null
 * when the date text did not parse.
 */
package com.galtetro.lite.rss;

import java.util.Date;

/**
 * One item of an RSS 2.0 channel.
 */
public class RssItem {

    private String title;
    private String description;
    private String link;
    private Date pubDate;

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }
}
