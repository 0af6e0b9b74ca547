/*
 * Turns a request to download an audio into a DownloadManager entry. Callers start it through
 * enqueueDownload, which puts the audio and flags into intent extras, and IntentService handles
 * each intent in turn on a worker thread. onHandleIntent follows redirects by hand to get the
 * final URL and size, then picks and creates the destination folder. It builds a request and
 * enqueues it unless DownloadManager already has a live download for that audio. Each path taken
 * for a non-null audio ends in StoreAudioDownloadedJob, and connection failures and unusable URLs
 * also post an error DownloadChangedEvent.
 */
package com.galtetro.lite.downloader;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.galtetro.lite.R;
import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.database.jobs.StoreAudioDownloadedJob;
import com.galtetro.lite.database.tables.AudioDownloadTable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.model.UserPreferences;
import com.galtetro.lite.util.Log;
import com.galtetro.lite.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadService extends IntentService {

    public static final String EXTRA_FORCE_DOWNLOAD = "force_download";
    public static final String EXTRA_AUDIO = "extra_audio";
    public static final String EXTRA_INTERNAL_STORAGE = "EXTRA_INTERNAL_STORAGE";

    public DownloadService() {
        super("DownloadService");
    }

    public DownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // A forced download may use mobile data even when the user allows downloads only on Wi-Fi.
        boolean forceDownload = workIntent.getBooleanExtra(EXTRA_FORCE_DOWNLOAD, false);
        Audio audio = workIntent.getParcelableExtra(EXTRA_AUDIO);
        boolean userInternal = workIntent.getBooleanExtra(EXTRA_INTERNAL_STORAGE, false);
        // An intent without an audio extra does nothing.
        if (audio != null) {
            // changeAudio carries only the id, status and download time that the job stores, apart
            // from the full audio.
            Audio changeAudio = new Audio();
            changeAudio.setId(audio.getId());
            audio.setStatus(Audio.Status.DOWNLOADING);
            AudioDownload audioDownload = AudioDownload.getAudioDownloadFromAudioId(this, audio.getId());
            if (audioDownload == null) {
                audioDownload = new AudioDownload();
                audioDownload.setAudioId(audio.getId());
            }
            String link = audio.getFile();
            Uri fileUri = Uri.parse(link);
            // The file name comes from the original link, before redirects, with spaces turned
            // into underscores: a link ending in "My Song.mp3" gives "My_Song.mp3".
            String filePath = fileUri.getLastPathSegment().replaceAll(" ", "_");
            link = Utils.getDownloadLink(link);
            HashMap<String, String> redirectInfo = null;
            try {
                redirectInfo = retrieveRedirectUrlWithSize(link);
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure while resolving the link marks the audio ERROR, stores it and
                // posts an event, then stops.
                manageErrorConnection(audio, audioDownload, link);
                return;
            }
            if (redirectInfo == null) {
                manageErrorConnection(audio, audioDownload, link);
                return;
            }
            link = redirectInfo.get("url");
            // The size comes from the last response, -1 when it sent no length.
            long size = Long.parseLong(redirectInfo.get("size"));
            audio.setFile(link);
            audioDownload.setSize(size);
            audioDownload.setProgress(0);
            // The same timestamp is set on both the download record and the stored audio change.
            long downloadTime = System.currentTimeMillis();
            audioDownload.setDownloadAt(downloadTime);
            changeAudio.setDownloadAt(downloadTime);
            if (isDownloadManagerAvailable(getApplication())) {
                // The trailing slash is removed before the folder is canonicalized; if
                // canonicalization throws, the plain path is kept.
                String localPath = Environment.getExternalStorageDirectory() + UserPreferences.DOWNLOAD_FOLDER_NAME;
                if (localPath.endsWith("/")) {
                    localPath = localPath.substring(0, localPath.length() - 1);
                }
                File file = new File(localPath);
                try {
                    localPath = file.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                boolean success = true;
                if (!file.exists()) {
                    success = file.mkdirs();
                }
                // When the folder could not be created, or internal storage was asked for, the
                // path is rebuilt from the absolute external storage path without
                // canonicalization.
                if (!success || userInternal) {
                    localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + UserPreferences.DOWNLOAD_FOLDER_NAME;
                    file = new File(localPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                // The folder goes in as generateRequest's filePath argument and the file name as
                // namefile.
                DownloadManager.Request request = generateRequest(this, audio, localPath, filePath, forceDownload, link);
                if (request != null) {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    // When a paused, running or pending download already exists for this audio,
                    // nothing is enqueued, and the stored queue id and file stay as they were.
                    boolean downloadAudio = !isAudioDownloading(downloadManager, audio);
                    if (downloadAudio) {
                        long idQueue = downloadManager.enqueue(request);
                        audioDownload.setQueueId(idQueue);
                        // Matches the destination built in generateRequest as new File(folder,
                        // name).
                        audioDownload.setFile(localPath + "/" + filePath);
                    }
                    // DOWNLOADING is stored whether a new download was enqueued or an existing one
                    // is still running.
                    changeAudio.setStatus(Audio.Status.DOWNLOADING);
                } else {
                    // A null request means the URL was null or DownloadManager rejected it; in the
                    // latter case generateRequest has already posted a NOT_COMPATIBLE event.
                    changeAudio.setStatus(Audio.Status.ERROR);
                }
                StoreAudioDownloadedJob.launchJob(getApplication(), changeAudio, audioDownload);
            } else {
                audioDownload.setSize(0);
                audioDownload.setQueueId(0);
                changeAudio = new Audio();
                changeAudio.setId(audio.getId());
                changeAudio.setStatus(Audio.Status.ERROR);
                StoreAudioDownloadedJob.launchJob(getApplication(), changeAudio, audioDownload);
            }
        }
    }

    private void manageErrorConnection(Audio audio, AudioDownload audioDownload, String link) {
        // Reports the failing link and audio id as a non-fatal exception.
        Crashlytics.logException(new Exception("Download enlace caido: " +link+ " id: "+ audio.getId()));
        audio.setStatus(Audio.Status.ERROR);
        // Unlike the other paths, the full audio object is stored here, with its status set to
        // ERROR.
        StoreAudioDownloadedJob.launchJob(getApplication(), audio, audioDownload);
        DownloadChangedEvent event = new DownloadChangedEvent(audio.getId(), Audio.Status.ERROR, DownloadChangedEvent.Reason.UNKNOWN);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns true only when the audio's first audiodownload row points to a DownloadManager entry
     * that is paused, running or pending. No row, no entry, a finished download or any other
     * status gives false.
     */
    private boolean isAudioDownloading(DownloadManager downloadManager, Audio audio) {
        Cursor cursor = getContentResolver().query(Provider.AUDIODOWNLOAD_CONTENT_URI, AudioDownloadTable.ALL_COLUMNS, "audioid=?", new String[]{String.valueOf(audio.getId())}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                AudioDownload audioDownload = new AudioDownload(cursor);
                if (audioDownload != null) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(audioDownload.getQueueId());
                    Cursor downloadCursor = downloadManager.query(query);
                    if (downloadCursor != null) {
                        try {
                            if (downloadCursor.moveToFirst()) {
                                int downloadIndex = downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                int status = downloadCursor.getInt(downloadIndex);
                                switch (status) {
                                    case DownloadManager.STATUS_PAUSED:
                                    case DownloadManager.STATUS_RUNNING:
                                    case DownloadManager.STATUS_PENDING:
                                        return true;
                                    case DownloadManager.STATUS_FAILED:
                                        return false;
                                    case DownloadManager.STATUS_SUCCESSFUL:
                                        return false;
                                }
                            }
                        } finally {
                            downloadCursor.close();
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * True on API 9 and above.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Returns null when url is null or DownloadManager rejects the URI; a rejection also posts a
     * NOT_COMPATIBLE error event and shows a toast.
     */
    private DownloadManager.Request generateRequest(Context context, Audio passedAudio, String filePath, String namefile, boolean forceDowload, String url) {
        DownloadManager.Request request = null;
        if (url != null) {
            try {
                request = new DownloadManager.Request(Uri.parse(url));
                File file = new File(filePath, namefile);
                // An existing file at the destination is deleted so the new download takes its
                // place, unless this audio's earlier download is still writing it.
                if (file.exists() && !isAudioDownloading((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE), passedAudio)) file.delete();
                Uri uri = Uri.fromFile(file);
                request.setDestinationUri(uri);
                request.setTitle(passedAudio.getTitle());
                // Notification visibility can be set only on API 11 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                }
                UserPreferences userPreferences = new UserPreferences(getApplication());
                // Wi-Fi only when the user preference asks for it and the download is not forced;
                // otherwise both mobile and Wi-Fi are allowed.
                request.setAllowedNetworkTypes((userPreferences.isWifiDownload() && !forceDowload) ? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                DownloadChangedEvent event = new DownloadChangedEvent(passedAudio.getId(), Audio.Status.ERROR, DownloadChangedEvent.Reason.NOT_COMPATIBLE);
                EventBus.getDefault().post(event);
                Toast.makeText(context, R.string.download_manager_not_available, Toast.LENGTH_LONG).show();
            }
        }
        return request;
    }

    /**
     * Leaves out the internal-storage extra, so onHandleIntent reads it as false.
     */
    public static void enqueueDownload(Context context, Audio audio, boolean forceDownload) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_AUDIO, audio);
        intent.putExtra(DownloadService.EXTRA_FORCE_DOWNLOAD, forceDownload);
        context.startService(intent);
    }

    public static void enqueueDownload(Context context, Audio audio, boolean forceDownload, boolean userIternalStorage) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_AUDIO, audio);
        intent.putExtra(DownloadService.EXTRA_FORCE_DOWNLOAD, forceDownload);
        intent.putExtra(EXTRA_INTERNAL_STORAGE, userIternalStorage);
        context.startService(intent);
    }

    /**
     * True only when external storage is mounted read-write.
     */
    public static boolean isSdPresent() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Follows up to 10 redirects by hand and returns the final url with its size and content type.
     */
    public static HashMap<String, String> retrieveRedirectUrlWithSize(String urlPath) throws IOException {
        Log.e("DOWNLOAD:: Obteniendo redirección: " + urlPath);
        // Counts the redirects followed; the loop stops at 10, and the last Location is returned
        // even if it redirects again.
        int count = 0;
        String redirectUrl = urlPath;
        int redirectCode;
        String content = "";
        long size = 0;
        URL url = new URL(urlPath);
        // Every connection, the first and each redirected one, gets 10 second timeouts.
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // Automatic redirects are turned off so each hop's Location is read and the final URL is
        // known.
        con.setInstanceFollowRedirects(false);
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.connect();
        redirectCode = con.getResponseCode();
        content = con.getContentType();
        // getContentLength gives -1 when the response has no length.
        size = con.getContentLength();
        // Follows 300, 301, 302, 303 and 307 responses; any other code ends the loop. Example: a
        // 302 followed by a 200 leaves count at 1, with the URL, size and type taken from the 200
        // response.
        while (count < 10 && (redirectCode == HttpURLConnection.HTTP_MOVED_TEMP
                || redirectCode == HttpURLConnection.HTTP_MOVED_PERM
                || redirectCode == HttpURLConnection.HTTP_MULT_CHOICE
                || redirectCode == HttpURLConnection.HTTP_SEE_OTHER
                || redirectCode == 307)) {
            count++;
            redirectUrl = con.getHeaderField("Location");
            con.disconnect();
            // A redirect status with no Location fails like a broken link.
            if (redirectUrl == null) throw new IOException("No Location in a " + redirectCode + " answer");
            // Spaces in the Location header are percent-encoded so new URL accepts them and the
            // request is sent correctly.
            redirectUrl = redirectUrl.replaceAll(" ", "%20");
            url = new URL(redirectUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.connect();
            redirectCode = con.getResponseCode();
            // Content type and size come from the last response, the first one when there is no
            // redirect.
            content = con.getContentType();
            size = con.getContentLength();
            Log.e("DOWNLOAD::  Obteniendo redirección: " + count);
        }
        // Closes the last connection; only its headers were needed, not its body.
        con.disconnect();
        // The size is stored as text and parsed back with Long.parseLong by onHandleIntent.
        HashMap<String, String> hash = new HashMap<>();
        hash.put("size", String.valueOf(size));
        hash.put("url", redirectUrl);
        hash.put("content", content);
        return hash;
    }
}
