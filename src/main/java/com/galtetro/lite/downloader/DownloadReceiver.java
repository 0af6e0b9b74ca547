/*
 * Handles DownloadManager broadcasts. On completion it finds the audio whose audiodownload row
 * holds the finished queue id and reads that download's final status and local file name. It then
 * posts a DownloadChangedEvent and hands the new status and download record to
 * StoreAudioDownloadedJob. A click on a download notification opens MainActivity at its download
 * section. A completed id with no matching audio, or an audio already marked DOWNLOADED, changes
 * nothing.
 */
package com.galtetro.lite.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.jobs.StoreAudioDownloadedJob;
import com.galtetro.lite.database.tables.AudioTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.ui.MainActivity;
import com.galtetro.lite.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // Falls back to 0 when the extra is missing; that id then matches only a row whose
            // queue id is 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            String selectAudio = "SELECT audioid FROM audiodownload WHERE queueid = ?";
            // The nested SELECT maps the DownloadManager id to its audio id, so the audio row is
            // found in one provider query.
            Cursor cursor = context.getContentResolver().query(Provider.AUDIO_CONTENT_URI, AudioTable.ALL_COLUMNS, "_id = (" + selectAudio + ")", new String[]{String.valueOf(downloadId)}, null);
            if (cursor != null) {
                try {
                    // Only the first matching audio is handled.
                    if (cursor.moveToFirst()) {
                        Audio audio = new Audio(cursor);
                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor downloadCursor = downloadManager.query(query);
                        if (downloadCursor != null) {
                            try {
                                if (downloadCursor.moveToFirst()) {
                                    String uri = null;
                                    int index = downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                    // An audio already stored as DOWNLOADED is skipped, so a
                                    // repeated completion broadcast posts no second event and runs
                                    // no second job.
                                    if (audio.getStatus() != Audio.Status.DOWNLOADED) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                            // The local file name is read only on API 14 and
                                            // above; below that uri stays null, and a successful
                                            // download stores a null file.
                                            uri = downloadCursor.getString(downloadCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                        }
                                        // Reuses the stored download row when one exists;
                                        // otherwise a new record is tied to the audio id.
                                        AudioDownload audioDownload = AudioDownload.getAudioDownloadFromAudioId(context, audio.getId());
                                        if (audioDownload == null) {
                                            audioDownload = new AudioDownload();
                                            audioDownload.setAudioId(audio.getId());
                                        }
                                        Audio changeAudio = new Audio();
                                        changeAudio.setId(audio.getId());
                                        // Kept as DOWNLOADING when the final status is neither
                                        // successful nor failed, so the event and job still run
                                        // with that status.
                                        changeAudio.setStatus(Audio.Status.DOWNLOADING);
                                        if (DownloadManager.STATUS_SUCCESSFUL == downloadCursor.getInt(index)) {
                                            Log.d("AUDIO DESCARGADO CON EXITO");
                                            try {
                                                // Opens and closes the downloaded file; an
                                                // IOException is only printed, and the status below
                                                // is still set to DOWNLOADED.
                                                downloadManager.openDownloadedFile(downloadId).close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            changeAudio.setStatus(Audio.Status.DOWNLOADED);
                                            audioDownload.setFile(uri);
                                            audioDownload.setProgress(0);
                                        } else if (DownloadManager.STATUS_FAILED == downloadCursor.getInt(index)) {
                                            Log.d("AUDIO DESCARGADO CON ERROR");
                                            changeAudio.setStatus(Audio.Status.ERROR);
                                            audioDownload.setProgress(0);
                                            audioDownload.setFile(null);
                                        }
                                        // Posted before the job stores the change and carries the
                                        // default UNKNOWN reason.
                                        EventBus.getDefault().post(new DownloadChangedEvent(changeAudio.getId(), changeAudio.getStatus()));
                                        // The job receives only the id and status on changeAudio,
                                        // plus the updated download record.
                                        StoreAudioDownloadedJob.launchJob(context, changeAudio, audioDownload);
                                    }
                                }
                            } finally {
                                downloadCursor.close();
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Intent newIntent = new Intent(context, MainActivity.class);
            // Needed because a receiver's context is not an Activity, and starting an activity
            // from it requires a new task.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra(MainActivity.SHOW_DOWNLOAD_SECTION, true);
            context.startActivity(newIntent);
        }
    }
}
