/*
 * Prepares one Audio for playback as a queued job. It stops the player first. For a downloaded
 * audio it reads the download record and either takes its file path or resets the record with
 * ERROR status. It then fills in the saved play position if none is set, and hands the audio to
 * the callback's finishAudioSync.
 */
package com.galtetro.lite.playlist;

import android.content.Context;
import android.database.Cursor;

import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.JobImpl;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.jobs.StoreAudioDownloadedJob;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.util.Utils;

public class SyncAudioJob extends JobImpl {

    //region Fields
    private Audio mAudio;
    private Context mContext;
    private PlayListCallback mCallback;
    private boolean forcePlayback;
    //endregion

    //region Constructor

    public SyncAudioJob(Context context, Audio audio, PlayListCallback callback, boolean forcePlayback) {
        super(10);
        mContext = context;
        mAudio = audio;
        mCallback = callback;
        this.forcePlayback = forcePlayback;
    }
    //endregion

    //region Methods
    @Override
    public void onRun() throws Throwable {
        // Stopping first keeps the previous track from playing while this audio is being prepared.
        mCallback.stopPlayback();
        if(mAudio.getStatus() == Audio.Status.DOWNLOADED){
            String[] args = new String[]{String.valueOf(mAudio.getId())};
            Cursor c = mContext.getContentResolver().query(Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS, "audioid=?", args, null);
            if (c != null) {
                try {
                    // Only the first download row for this audio id is read.
                    if(c.moveToFirst()) {
                        AudioDownload audioDownload = new AudioDownload(c);
                        String file = audioDownload.getFile();
                        if(Utils.isValidFile(file)) {
                            mAudio.setFile(audioDownload.getFile());
                        }else{
                            // On an invalid file the stored download is reset and marked ERROR,
                            // and mAudio keeps whatever file it already had.
                            audioDownload.setFile(null);
                            audioDownload.setProgress(0);
                            StoreAudioDownloadedJob storeAudioDownloadedJob = StoreAudioDownloadedJob.generateJob(mContext, mAudio.getId(), Audio.Status.ERROR, audioDownload);
                            GaltetroJobManager.getInstance(mContext).addJob(storeAudioDownloadedJob);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }
        // Zero is taken as no position set, so a position carried in, such as the progress saved
        // by onEvent, is not overwritten from the database.
        if(mAudio.getPlayPosition() == 0) {
            int position = PlayList.getPlayPosition(mContext, mAudio);
            mAudio.setPlayPosition(position);
        }
        // Reached on every path, including a missing or invalid download, so playback is always
        // requested.
        mCallback.finishAudioSync(mAudio, forcePlayback);
    }
    //endregion
}
