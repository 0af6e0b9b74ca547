/*
 * Fetches an RSS feed, turns each item into a News object, and replaces the stored news table with
 * the result before posting a Response on the default EventBus. queryApi builds the list and
 * returns null when the feed gives no item list or when any step throws. storeData writes that
 * list in one transaction and then notifies the news content URI, and notifyListers maps the
 * success flag to a status. The GaltetroJob base class decides the order of these calls; the only
 * state kept here is the Context used for the content notification.
 */
package com.galtetro.lite.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.model.News;
import com.galtetro.lite.model.ResponseStatus;
import com.galtetro.lite.rss.RssFeed;
import com.galtetro.lite.rss.RssItem;
import com.galtetro.lite.rss.RssReader;
import com.galtetro.lite.util.Utils;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.ArrayList;

public class NewsJob extends GaltetroJob<News> {

    private Context mContext;

    public NewsJob(Context context) {
        super();
        mContext = context;
    }

    @Override
    public ArrayList<News> queryApi() {
        // Stays null when getRssItems returns null, so a feed without an item list and a failed
        // fetch both yield null.
        ArrayList<News> newsList = null;
        try {
            URL url = new URL("http://www.news-feed.example/?feed=rss2");
            RssFeed feed = RssReader.read(url);
            ArrayList<RssItem> rssItems = feed.getRssItems();
            if (rssItems != null) {
                newsList = new ArrayList<News>();
                for (RssItem rssItem : rssItems) {
                    // If any item throws here, notifyError runs and null is returned, so the
                    // stored news stay as they were.
                    News news = new News(rssItem.getTitle(), rssItem.getDescription(), Utils.getImageFromDescription(rssItem.getDescription()), rssItem.getLink(), rssItem.getPubDate().toString());
                    newsList.add(news);
                }
            }
        } catch (Exception e) {
            newsList = null;
            notifyError();
            e.printStackTrace();
        }
        return newsList;
    }

    @Override
    public boolean storeData(ArrayList<News> data) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.openDatabase();
        db.beginTransaction();
        try {
            if (data != null) {
                ArrayList<Long> receivedIds = new ArrayList<Long>();
                for (News news : data) {
                    // The value returned is the row id after the insert or replace. Because of
                    // UNIQUE(link) ON CONFLICT REPLACE, an item whose link is already stored
                    // replaces the old row, so the list ends up holding just the rows this fetch
                    // wrote.
                    long id = db.insertWithOnConflict("news", null, news.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    receivedIds.add(id);
                }
                // Removes every row not written above, so the table keeps only this feed's items;
                // for returned ids 5, 6 and 7 the clause reads "_id NOT IN (5,6,7)".
                db.delete("news", "_id NOT IN (" + TextUtils.join(",", receivedIds) + ")", null);
            }
            // Nothing is committed unless this line is reached; an exception before it makes
            // endTransaction roll back the inserts and the delete together.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        //Notify the content provider
        if (mContext != null) {
            // Lets cursors observing the news URI reload; this also runs when data was null and
            // nothing changed.
            mContext.getContentResolver().notifyChange(Provider.NEWS_CONTENT_URI, null);
        }

        // Reports success whenever the transaction code above did not throw.
        return true;
    }

    @Override
    public void notifyListers(ArrayList<News> data, boolean success) {
        ResponseStatus status;
        if (success) {
            status = ResponseStatus.SUCCESS;
        } else {
            status = ResponseStatus.ERROR;
        }

        // Subscribers pick up this result by its event type, NewsJob.Response, which keeps it
        // apart from the other jobs' Response classes.
        EventBus.getDefault().post(new Response(status, data));
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A failed run is dropped, not retried.
        return false;
    }

    /**
     * Event carrying the status and the same list that was passed to notifyListers.
     */
    public static class Response {
        private ResponseStatus status;
        private ArrayList<News> data;

        public Response(ResponseStatus status, ArrayList<News> data) {
            this.status = status;
            this.data = data;
        }

        public ResponseStatus getStatus() {
            return status;
        }

        public void setStatus(ResponseStatus status) {
            this.status = status;
        }

        public ArrayList<News> getData() {
            return data;
        }

        public void setData(ArrayList<News> data) {
            this.data = data;
        }
    }
}
