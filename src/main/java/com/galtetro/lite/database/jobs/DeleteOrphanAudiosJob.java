/*
 * Deletes audio rows whose ids appear in none of the playing, audiopodcast or audiofeatured
 * tables. It runs as a background job. launchJob builds the job and queues it through
 * GaltetroJobManager. The queue later calls onRun, which runs one delete inside a transaction and
 * then signals observers of the audio content URI. A failed run is not retried.
 */
package com.galtetro.lite.database.jobs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.tables.AudioFeaturedTable;
import com.galtetro.lite.database.tables.AudioPodcastTable;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.database.tables.PlayingTable;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class DeleteOrphanAudiosJob extends Job{

    private Context mContext;

    /**
     * Priority handed to Params; SavePlayingPositionJob uses 10 where this job and
     * StoreAudioDownloadedJob use 1.
     */
    public final static int PRIORITY = 1;

    public DeleteOrphanAudiosJob(Context context) {

        super(new Params(PRIORITY));

        mContext = context;
    }

    public static void launchJob(Context context)
    {
        DeleteOrphanAudiosJob job = new DeleteOrphanAudiosJob(context);
        GaltetroJobManager.getInstance(context).addJob(job);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase();
        db.beginTransaction();
        try
        {
            // Audios not referenced by the playing queue, any podcast or the featured list
            String whereClause = AudioTable.ID + " NOT IN " + "(" + PlayingTable.SELECT_AUDIO_ID_COLUMNS + ")" +
                    " AND " + AudioTable.ID + " NOT IN " + "(" + AudioPodcastTable.SELECT_AUDIO_ID_COLUMNS + ")" +
                    " AND " + AudioTable.ID + " NOT IN " + "(" + AudioFeaturedTable.SELECT_AUDIO_ID_COLUMNS + ")";

            // Args are null because the where clause has no placeholders; the three subqueries are
            // inlined as SQL text. The ORDER BY inside the playing subquery has no effect on NOT
            // IN membership.
            db.delete(AudioTable.TABLE_NAME, whereClause, null);

            // Marks the transaction for commit; if the delete throws, this is skipped and
            // endTransaction in the finally block rolls it back.
            db.setTransactionSuccessful();
        } finally
        {
            db.endTransaction();
        }

        // Sent only after the transaction ends, so listeners that re-query see the committed rows;
        // a null context skips it.
        if (mContext != null)
            mContext.getContentResolver().notifyChange(Provider.AUDIO_CONTENT_URI, null);

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // False tells the queue to drop the job after a failure rather than run it again.
        return false;
    }

}
