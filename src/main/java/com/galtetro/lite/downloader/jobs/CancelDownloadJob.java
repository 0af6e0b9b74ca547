/*
 * Cancels the in-progress download of one audio. It looks up the audio's audiodownload row through
 * the content provider and removes the matching DownloadManager entry by its stored queue id. It
 * then queues a DeleteDownloadJob to clear the row and reset the audio, and posts an ONLINE
 * DownloadChangedEvent on the default EventBus. The database cleanup runs later as a separate job,
 * so the event can be posted before the row is gone.
 */
package com.galtetro.lite.downloader.jobs;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.downloader.DownloadChangedEvent;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class CancelDownloadJob extends Job {
    public static final int PRIORITY = 1;

    /**
     * Used for the content resolver, the DownloadManager system service and the job manager for
     * the whole life of the job.
     */
    private Context mContext;

    private Audio mAudio;

    public CancelDownloadJob(Context context, Audio audio) {
        super(new Params(PRIORITY));
        mContext = context;
        mAudio = audio;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // A null audio makes the job do nothing.
        if (mAudio != null) {
            String selectionArgs[] = { String.valueOf(mAudio.getId()) };
            Cursor cursor = mContext.getContentResolver().query(Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS,
                    "audioid=?", selectionArgs, null);

            // Obtain the download from the database
            if (cursor != null) {
                try {
                    // Only the first matching row is used. When no row matches, nothing is removed
                    // and no event is posted.
                    if (cursor.moveToFirst()) {
                        AudioDownload download = new AudioDownload(cursor);

                        // Obtain download manager
                        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

                        // Delete the download
                        downloadManager.remove(download.getQueueId());

                        // Launch job for deleteting audio download from db
                        DeleteDownloadJob deleteJob = new DeleteDownloadJob(mContext, mAudio);
                        // Passing the same Audio sends DeleteDownloadJob down its single-audio
                        // path, which matches rows by audioid.
                        GaltetroJobManager.getInstance(mContext).addJob(deleteJob);

                        // Launch event
                        DownloadChangedEvent event = new DownloadChangedEvent(mAudio.getId(), Audio.Status.ONLINE);
                        EventBus.getDefault().post(event);
                    }
                } finally {
                    cursor.close();
                }
            }
        }

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // A failed cancel is not retried by the job queue.
        return false;
    }

    @Override
    protected void onCancel() {

    }
}
