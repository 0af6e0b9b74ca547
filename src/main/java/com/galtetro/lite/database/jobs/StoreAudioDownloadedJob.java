/*
 * Records a download: it may write a row to the audiodownload table and it updates the matching
 * audio row, both in one transaction. Afterwards it notifies observers of the audio and
 * audio-download URIs. Callers either queue it directly with launchJob or build it with
 * generateJob, which wraps only an id and a status in a new Audio. The job is not re-run after a
 * failure.
 */
package com.galtetro.lite.database.jobs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.DatabaseHelper;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class StoreAudioDownloadedJob extends Job{

    private Context mContext;
    private Audio mAudio;
    private AudioDownload mDownload;

    public final static int PRIORITY = 1;

    public StoreAudioDownloadedJob(Context context, Audio audio, AudioDownload audioDownload) {
        super(new Params(PRIORITY));
        mContext = context;
        mAudio = audio;
        mDownload = audioDownload;
    }

    public static void launchJob(Context context, Audio audio, AudioDownload download)
    {
        StoreAudioDownloadedJob job = new StoreAudioDownloadedJob(context, audio, download);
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
            // With a null download the transaction only updates the audio row. CONFLICT_REPLACE
            // acts on _id, the only unique column in the audiodownload schema, so an existing row
            // with the same _id is replaced instead of raising an error.
            if (mDownload != null)
                db.insertWithOnConflict(AudioDownloadTable.TABLE_NAME, null, mDownload.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);

            // Updates the row whose _id equals mAudio.getId() with the values
            // mAudio.getContentValues() supplies; if no row matches, nothing is written and no
            // error is raised.
            db.update(AudioTable.TABLE_NAME, mAudio.getContentValues(), AudioTable.WHERE_ID_EQUALS, new String[]{String.valueOf(mAudio.getId())});

            db.setTransactionSuccessful();

        } finally
        {
            // Commits both writes together or, if either one threw, rolls both back.
            db.endTransaction();
        }

        // Both URIs are notified after the commit because either table may have changed.
        if (mContext != null) {
            mContext.getContentResolver().notifyChange(Provider.AUDIO_CONTENT_URI, null);
            mContext.getContentResolver().notifyChange(Provider.AUDIODOWNLOAD_CONTENT_URI, null);
        }

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }

    /**
     * Only builds the job; the caller must add it to a job manager for it to run.
     */
    public static StoreAudioDownloadedJob generateJob(Context context, long audioId, Audio.Status audioStatus, AudioDownload audioDownload)
    {
        Audio audio = new Audio();
        audio.setId(audioId);
        audio.setStatus(audioStatus);
        return new StoreAudioDownloadedJob(context, audio, audioDownload);
    }
}
