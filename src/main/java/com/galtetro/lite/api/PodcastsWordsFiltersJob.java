/*
 * Loads one page of podcasts for a channel through a Retrofit interface, saves them in the podcast
 * table, and posts the outcome as a PodcastsWordsFiltersJob.Response on the default EventBus.
 * queryApi builds the service from mAdapter, which comes from GaltetroJob, and returns its list
 * unchanged. storeData upserts the rows and, for page 1 only, deletes the podcasts that page did
 * not contain. The channel id and page given to the constructor drive both the request and this
 * delete rule.
 */
package com.galtetro.lite.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.model.Podcast;
import com.galtetro.lite.model.ResponseStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.http.GET;
import retrofit.http.Query;

public class PodcastsWordsFiltersJob extends GaltetroJob<Podcast> {

    private long mChannelId;
    private Context mContext;
    /**
     * Sent as the page query value; the value 1 also triggers the purge in storeData.
     */
    private int mPage;

    public PodcastsWordsFiltersJob(Context context, long channelId, int page) {
        super();
        mChannelId = channelId;
        mContext = context;
        mPage = page;
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    @Override
    public ArrayList<Podcast> queryApi() {
        PodcastService service = mAdapter.create(PodcastService.class);
        // The interface method returns the list directly rather than taking a callback, so this
        // call blocks until the reply arrives. Any network or parse error is thrown out of
        // queryApi.
        return service.getPodcastsByWordsAndFilters(mChannelId, mPage);
    }

    @Override
    public boolean storeData(ArrayList<Podcast> data) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.openDatabase();
        db.beginTransaction();
        try {
            if (data != null) {
                ArrayList<Long> receivedIds = new ArrayList<Long>();
                for (Podcast podcast : data) {
                    db.insertWithOnConflict("podcast", null, podcast.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    // The id collected here comes from the model itself, not from the insert
                    // result as in NewsJob, so the purge matches on the ids the podcasts carry.
                    receivedIds.add(podcast.getId());
                }
                // Only the first page resets the table: if page 1 holds ids 3 and 9, every other
                // podcast is deleted. Pages 2 and later only add or replace rows, so later pages
                // pile up on top of page 1.
                if (mPage == 1) {
                    db.delete("podcast", "_id NOT IN (" + TextUtils.join(",", receivedIds) + ")", null);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        //Notify the content provider
        if (mContext != null) {
            // Lets cursors on the podcast URI reload after the commit.
            mContext.getContentResolver().notifyChange(Provider.PODCAST_CONTENT_URI, null);
        }

        return true;
    }

    @Override
    public void notifyListers(ArrayList<Podcast> data, boolean success) {
        ResponseStatus status;
        if (success) {
            status = ResponseStatus.SUCCESS;
        } else {
            status = ResponseStatus.ERROR;
        }

        EventBus.getDefault().post(new PodcastsWordsFiltersJob.Response(status, data));
    }

    /**************************
     * API INTERFACES
     *************************/

    interface PodcastService {
        /**
         * Retrofit appends both parameters to this path; channel 12 and page 2 give
         * "...&format=json&idChannel=12&page=2".
         */
        @GET("/?function=getPodcastsByWordsAndFilters&format=json")
        ArrayList<Podcast> getPodcastsByWordsAndFilters(
                @Query("idChannel") long idChannel,
                @Query("page") int page
        );
    }

    /**
     * Event carrying the status and the same podcast list that was passed to notifyListers.
     */
    public static class Response {
        private ResponseStatus status;
        private ArrayList<Podcast> data;

        public Response(ResponseStatus status, ArrayList<Podcast> data) {
            this.status = status;
            this.data = data;
        }

        public ResponseStatus getStatus() {
            return status;
        }

        public void setStatus(ResponseStatus status) {
            this.status = status;
        }

        public ArrayList<Podcast> getData() {
            return data;
        }

        public void setData(ArrayList<Podcast> data) {
            this.data = data;
        }
    }
}
