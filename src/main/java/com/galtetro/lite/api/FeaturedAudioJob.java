/*
 * Refreshes the featured audio list. queryApi fetches all featured audios in one call. storeData
 * upserts each one into the audio table, records it in audiofeatured, and then drops featured
 * entries absent from the response. Unlike the paged jobs, this pruning runs on every call, so the
 * table ends up matching the server's list. Observers of the audio and featured URIs are then
 * notified, DeleteOrphanAudiosJob is launched, and a Response with a status is posted on the
 * EventBus.
 */
package com.galtetro.lite.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.jobs.DeleteOrphanAudiosJob;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioFeatured;
import com.galtetro.lite.model.ResponseStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit.http.GET;
import retrofit.http.Query;

public class FeaturedAudioJob extends GaltetroJob<Audio> {

    private Context mContext;

    private int mPage;

    public FeaturedAudioJob(Context context) {
        super();
        mContext = context;
    }

    @Override
    public ArrayList<Audio> queryApi() {
        FeaturedService service = this.mAdapter.create(FeaturedService.class);
        // The format is passed as a query argument here rather than fixed in the service path.
        return service.getFeaturedAudios("json");
    }

    @Override
    public boolean storeData(ArrayList<Audio> data) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        SQLiteDatabase dbInstance = db.openDatabase();
        dbInstance.beginTransaction();
        try {
            int resultUpdate;
            if (data != null) {
                ArrayList<Long> audioFeaturedIds = new ArrayList<>();
                for(Audio audio : data){
                    audio.generateContentValues();
                    // An update touching no rows means the audio is new, so it is inserted
                    // instead.
                    resultUpdate = dbInstance.update("audio", audio.getContentValues(), "_id=?", new String[]{String.valueOf(audio.getId())});
                    if (resultUpdate == 0) {
                        dbInstance.insertWithOnConflict("audio", null, audio.getContentValues(),  SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    AudioFeatured audioFeatured = new AudioFeatured();
                    audioFeatured.setAudioId(audio.getId());
                    // Replace on conflict lets an audio stay featured across refreshes without an
                    // insert error.
                    dbInstance.insertWithOnConflict("audiofeatured", null, audioFeatured.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    audioFeaturedIds.add(audioFeatured.getAudioId());
                }
                // If audios 1, 2 and 3 were featured and the server now returns 2 and 4, the rows
                // for 1 and 3 are deleted while 2 and 4 remain.
                String noOrphan = "SELECT audioid FROM audiofeatured WHERE audioid NOT IN (" + TextUtils.join(",", audioFeaturedIds) + ")";
                String deleteOrphans = "audioid IN (" + noOrphan + ")";
                dbInstance.delete("audiofeatured", deleteOrphans, null);
            }
            // The upserts and the pruning commit together, or roll back together if any step
            // throws.
            dbInstance.setTransactionSuccessful();
        } finally {
            dbInstance.endTransaction();
        }

        if (mContext != null) {
            mContext.getContentResolver().notifyChange(Provider.AUDIO_CONTENT_URI, null);
            mContext.getContentResolver().notifyChange(Provider.AUDIOFEATURED_CONTENT_URI, null);
        }

        // Launched after the commit and the notifications, whether or not data was null.
        DeleteOrphanAudiosJob.launchJob(mContext);

        return true;
    }

    @Override
    public void notifyListers(ArrayList<Audio> data, boolean success) {
        ResponseStatus status;
        if (success) {
            status = ResponseStatus.SUCCESS;
        } else {
            status = ResponseStatus.ERROR;
        }
        EventBus.getDefault().post(new Response(status, data));
    }

    @Override
    public void onAdded() {}

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false ends the job after any thrown error, with no retry.
        return false;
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

    interface FeaturedService {
        @GET("/?function=getFeaturedAudios")
        ArrayList<Audio> getFeaturedAudios(@Query("format") String format);
    }
}
