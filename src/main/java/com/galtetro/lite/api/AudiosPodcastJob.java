/*
 * Fetches one page of a podcast's audios and mirrors them into the local database through the
 * GaltetroJob flow. queryApi calls the web service with the podcast id and page. storeData upserts
 * each audio and links it in the audiopodcast table, and notifyListers posts a Response on the
 * EventBus. Page 1 acts as a refresh, so links for this podcast's audios that are missing from the
 * response are removed. After storing, observers of the audio and audiopodcast URIs are notified
 * and DeleteOrphanAudiosJob is launched.
 */
package com.galtetro.lite.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.jobs.DeleteOrphanAudiosJob;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioPodcast;
import com.galtetro.lite.model.ResponseStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.http.GET;
import retrofit.http.Query;

public class AudiosPodcastJob extends GaltetroJob<Audio> {
    private Context mContext;
    private long mPodcastId;
    /**
     * Page 1 switches storeData into refresh mode, which prunes stale links.
     */
    private int mPageIndex;

    public AudiosPodcastJob(Context context, long idPodcast, int page){
        super();
        mContext = context;
        mPodcastId = idPodcast;
        mPageIndex = page;
    }

    public ArrayList<Audio> queryApi() {
        // mAdapter is built by the GaltetroJob constructor, which runs before this job's
        // constructor body.
        AudioService service = mAdapter.create(AudioService.class);
        return service.getAudiosByPodcast(mPodcastId, mPageIndex);
    }

    public boolean storeData(ArrayList<Audio> data) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        SQLiteDatabase dbInstance = db.openDatabase();
        dbInstance.beginTransaction();
        try {
            int resultUpdate;
            // A null list still commits an empty transaction and fires the notifications below.
            if (data != null) {
                ArrayList<Long> audioIds = new ArrayList<>();
                for (Audio audio : data) {
                    audio.generateContentValues();
                    //We try to update the Audio. If it doesn't exist we insert a new one
                    resultUpdate = dbInstance.update("audio", audio.getContentValues(), "_id=?", new String[]{String.valueOf(audio.getId())});
                    // update returns the number of rows changed. Zero means no audio with this id
                    // exists yet, so it is inserted instead.
                    if (resultUpdate == 0) {
                        dbInstance.insertWithOnConflict("audio", null, audio.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    }

                    // Only the audio id is set on the link row. CONFLICT_REPLACE makes a repeated
                    // link overwrite the old row instead of failing.
                    AudioPodcast audioPodcast = new AudioPodcast();
                    audioPodcast.setAudioId(audio.getId());
                    dbInstance.insertWithOnConflict("audiopodcast", null, audioPodcast.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    audioIds.add(audioPodcast.getAudioId());
                }

                // If the paging index is 1 (it's updating mode) we have to delete the AudioPodcasts that didn't pull.
                if (mPageIndex == 1) {
                    // If audios 5 and 7 come back for podcast 3, this selects the audio rows of
                    // podcast 3 other than 5 and 7, and their audiopodcast links are deleted. The
                    // ids are joined as numbers straight into the SQL.
                    String noOrphan = "SELECT _id FROM audio WHERE _id NOT IN (" + TextUtils.join(",", audioIds) + ") AND podcastid = " + String.valueOf(mPodcastId);
                    String deleteOrphans = "audioid IN (" + noOrphan + ")";
                    dbInstance.delete("audiopodcast", deleteOrphans, null);
                }

            }
            dbInstance.setTransactionSuccessful();
        } finally {
            dbInstance.endTransaction();
        }

        // Notifications run after the transaction ends, so observers read the committed rows.
        if (mContext != null) {
            mContext.getContentResolver().notifyChange(Provider.AUDIO_CONTENT_URI, null);
            mContext.getContentResolver().notifyChange(Provider.AUDIOPODCAST_CONTENT_URI, null);
        }

        DeleteOrphanAudiosJob.launchJob(mContext);

        // Returns true on every path that completes. A database exception propagates out of onRun
        // instead.
        return true;
    }

    public void notifyListers(ArrayList<Audio> data, boolean success) {
        ResponseStatus status;
        if (success) {
            status = ResponseStatus.SUCCESS;
        } else {
            status = ResponseStatus.ERROR;
        }
        EventBus.getDefault().post(new Response(status, data));
    }

    public static class Response {
        private ResponseStatus status;
        private ArrayList<Audio> data;

        public Response(ResponseStatus status, ArrayList<Audio> data){
            this.status = status;
            this.data = data;
        }

        public ResponseStatus getStatus() {
            return status;
        }

        public void setStatus(ResponseStatus status) {
            this.status = status;
        }

        public ArrayList<Audio> getData() {
            return data;
        }

        public void setData(ArrayList<Audio> data) {
            this.data = data;
        }
    }

    interface AudioService {
        @GET("/?function=getAudiosByPodcast&format=json")
        ArrayList<Audio> getAudiosByPodcast(@Query("idPodcast") long podcastId, @Query("page") int page);
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false ends the job after any thrown error, with no retry.
        return false;
    }
}
