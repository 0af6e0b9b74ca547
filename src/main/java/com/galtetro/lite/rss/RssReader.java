/*
 * Parses an RSS document with SAX into an RssFeed. read opens the URL's stream, drives a parser
 * with a fresh reader as the handler, and returns its feed once parsing ends. The handler collects
 * element text into one shared buffer and starts an RssItem at each item tag. It fills the item's
 * fields at the matching end tags and appends the item to the feed when the item closes.
 */
package com.galtetro.lite.rss;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS 2.0 document with SAX.
 */
public class RssReader extends DefaultHandler {

    private final RssFeed mFeed = new RssFeed();
    private final StringBuilder mText = new StringBuilder();
    private RssItem mItem;

    public static RssFeed read(URL url) throws Exception {
        RssReader reader = new RssReader();
        InputStream in = url.openStream();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, reader);
        } finally {
            in.close();
        }
        return reader.mFeed;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start tag, so at a leaf element's end tag the buffer holds just that
        // element's text.
        mText.setLength(0);
        if ("item".equals(qName)) {
            mItem = new RssItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Tags outside an item, such as the channel's own title and link, are skipped.
        if (mItem == null) {
            return;
        }
        String text = mText.toString().trim();
        if ("item".equals(qName)) {
            mFeed.getRssItems().add(mItem);
            mItem = null;
        } else if ("title".equals(qName)) {
            mItem.setTitle(text);
        } else if ("description".equals(qName)) {
            mItem.setDescription(text);
        } else if ("link".equals(qName)) {
            mItem.setLink(text);
        } else if ("pubDate".equals(qName)) {
            try {
                // Locale.US makes day and month names parse in English whatever the device locale
                // is. Text in any other format leaves pubDate null.
                mItem.setPubDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text));
            } catch (ParseException e) {
                mItem.setPubDate(null);
            }
        }
    }
}
