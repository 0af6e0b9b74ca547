package com.galtetro.lite.downloader;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;
import android.widget.Toast;

import com.galtetro.lite.R;
import com.galtetro.lite.database.jobs.StoreAudioDownloadedJob;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.model.UserPreferences;
import com.galtetro.lite.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Intent service for downloads audio.
 */
public class HttpClientDownloadService extends IntentService {
    /**
     * Relative to external storage. A trailing slash is stripped before joining, so the stored
     * path has exactly one separator before the file name.
     */
    public static final String DOWNLOAD_FOLDER_NAME = "/folder";
    public static final String EXTRA_AUDIO = "extra_audio";
    public static final String EXTRA_FORCE_DOWNLOAD = "force_download";

    public HttpClientDownloadService() {
        super("DownloadService");
    }

    public HttpClientDownloadService(String name) {
        super(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Defaults to false, so callers that omit this extra follow the wifi-only preference.
        boolean forceDownload = intent.getBooleanExtra(EXTRA_FORCE_DOWNLOAD, false);

        Audio audio = intent.getParcelableExtra(EXTRA_AUDIO);

        // This copy carries only the id, the download time and a status, and it is what gets
        // stored. The parcelled audio below has its file link overwritten with the redirected one.
        Audio audioDownloading = new Audio();
        audioDownloading.setId(audio.getId());

        // Generate new entry to store in db
        AudioDownload download = new AudioDownload();
        download.setAudioId(audio.getId());

        // Obtain file name
        Uri audioUri = Uri.parse(audio.getFile());
        // The name comes from the original link, before any redirect, so the saved file keeps it
        // even when the final URL ends differently.
        String fileName = audioUri.getLastPathSegment();

        // Blocking network call, run on the IntentService worker thread.
        Pair<String, Long> redirectPair = retrieveRedirectUrl(audio.getFile());
        String downloadLink = redirectPair.first;
        // 0 unless at least one redirect was followed. It is negative when the last response gave
        // no length.
        long fileSize = redirectPair.second;

        // Set redirected link.
        audio.setFile(downloadLink);

        download.setSize(fileSize);
        download.setProgress(0);
        // The download row and the audio get the same timestamp.
        long downloadTime = System.currentTimeMillis();
        download.setDownloadAt(downloadTime);
        audioDownloading.setDownloadAt(downloadTime);


        if (isDownloadManagerAvailable(getApplication())) {
            // Generate output folder
            String folder = DOWNLOAD_FOLDER_NAME ;
            if (folder.endsWith("/")) {
                folder = folder.substring(0, folder.length() - 1);
            }
            // For example, "/folder" becomes the external storage path followed by "/folder".
            folder = Environment.getExternalStorageDirectory() + folder;

            // Null when DownloadManager rejects the link. The audio is then stored with ERROR
            // status.
            DownloadManager.Request request = generateRequest(this, audio, folder, fileName, forceDownload, downloadLink);
            if (request != null) {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                long queueId = downloadManager.enqueue(request);
                download.setQueueId(queueId);
                // Must match the destination built in generateRequest, because the delete and
                // restart jobs remove the file at this path.
                download.setFile(folder + "/" + fileName);

                // Change audio status
                audioDownloading.setStatus(Audio.Status.DOWNLOADING);
            } else {
                audioDownloading.setStatus(Audio.Status.ERROR);
            }

            // Stored in both outcomes, so the audio status is written whether or not the request
            // was enqueued.
            StoreAudioDownloadedJob.launchJob(getApplication(), audioDownloading, download);

        } else {
            // Disable progress
            download.setSize(0);
            // No DownloadManager entry exists for this download.
            download.setQueueId(0);
            Audio errorAudio = new Audio();
            errorAudio.setId(audio.getId());
            errorAudio.setStatus(Audio.Status.ERROR);
            StoreAudioDownloadedJob.launchJob(getApplication(), errorAudio, download);
        }
    }

    /**
     * Check if download manager is available in the phone
     *
     * @param context : Application context
     * @return true if it is possible to use the download manager
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        // DownloadManager exists only from API 9 (Gingerbread).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Generate a download manager request for the audio passed as a param
     *
     * @param audio     : Audio from generate the request
     * @param folder    : Absolute folder name for store the file downloaded
     * @param filename  : name of the file downloaded
     * @param link      : Link for the download
     * @return The request to add to the download manager
     */
    private DownloadManager.Request generateRequest(Context context, Audio audio, String folder, String filename, boolean forceDownload, String link) {
        DownloadManager.Request request = null;
        try {
            // The constructor throws IllegalArgumentException for a URI that is not http or https.
            // That is caught below, and null is returned.
            request = new DownloadManager.Request(Uri.parse(link));
            File output = new File(folder, filename);
            // Delete the already file
            if (output.exists()) {
                // Any earlier file at the destination is removed first. The result of delete() is
                // not checked.
                output.delete();
            }

            // Generate an valid uri to store the file
            Uri destination = Uri.fromFile(output);
            request.setDestinationUri(destination);

            request.setTitle(audio.getTitle());
            // Show the download notification while downloading
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setNotificationVisibility is only available from API 11.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }
            UserPreferences userPrefs = new UserPreferences(getApplication());
            //We have to take into account the download on wifi-only preference
            request.setAllowedNetworkTypes(userPrefs.isWifiDownload() && !forceDownload? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        } catch (IllegalArgumentException e) {
            // The caller gets null and stores the audio with ERROR status.
            e.printStackTrace();

            // Notify event bus of the error
            DownloadChangedEvent event = new DownloadChangedEvent(audio.getId(),
                    Audio.Status.ERROR, DownloadChangedEvent.Reason.NOT_COMPATIBLE);
            EventBus.getDefault().post(event);

            // Show toast
            Toast.makeText(context, R.string.download_manager_not_available, Toast.LENGTH_LONG).show();
        }

        return request;
    }

    /**
     * Retrieve the file real download url
     *
     * @param url Original url of the file
     * @return Real url and the file size
     */
    private Pair<String, Long> retrieveRedirectUrl(String url) {
        // A fresh client is built on every call and used only to resolve the final link and its
        // size.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        HttpParams params = new BasicHttpParams();
        params.setParameter("http.conn-manager.max-total", 30);
        params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
        params.setParameter("http.protocol.expect-continue", false);
        // Redirects are followed by hand below, so the client must not follow them itself.
        params.setParameter("http.protocol.handle-redirects", false);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);

        String location = Utils.getDownloadLink(url);
        HttpGet httpGet;
        HttpResponse httpResponse;
        Header[] headerLocation;
        Header header;
        // Only the length of the last redirected response is kept.
        long contentLenght = 0;
        httpGet = new HttpGet(location);
        try {
            httpResponse = httpClient.execute(httpGet);
            headerLocation = httpResponse.getHeaders("Location");
            int status = httpResponse.getStatusLine().getStatusCode();

            // Follow at most 10 redirects to avoid an infinite loop.
            int countRedirect = 0;
            // Handles 300, 301, 302, 303 and 307. The post-increment allows at most 10 follow-up
            // requests after the first one.
            while ((countRedirect++) < 10 && (status == HttpStatus.SC_MOVED_TEMPORARILY || status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_MULTIPLE_CHOICES || status == HttpStatus.SC_SEE_OTHER || status == HttpStatus.SC_TEMPORARY_REDIRECT)) {
                // A redirect response must carry a Location header here. Only the first one is
                // used.
                header = headerLocation[0];
                location = header.getValue();
                HttpGet newRequest = new HttpGet(location);
                httpResponse = httpClient.execute(newRequest);
                HttpEntity response = httpResponse.getEntity();
                contentLenght = response.getContentLength();
                headerLocation = httpResponse.getHeaders("Location");
                status = httpResponse.getStatusLine().getStatusCode();
            }
        } catch (IOException e) {
            // The location and length reached so far are still returned, and the download proceeds
            // with them.
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();

        return new Pair<>(location, contentLenght);

    }

    /**
     * Enqueue a download
     *
     * @param context       Application context
     * @param audio         Audio to download
     * @param forceDownload true to force to download on mobile data
     */
    public static void enqueueDownload(Context context, Audio audio, boolean forceDownload) {

        // Both extras are read back in onHandleIntent. The audio travels as a Parcelable.
        Intent intent = new Intent(context, HttpClientDownloadService.class);
        intent.putExtra(HttpClientDownloadService.EXTRA_AUDIO, audio);
        intent.putExtra(HttpClientDownloadService.EXTRA_FORCE_DOWNLOAD, forceDownload);
        context.startService(intent);
    }

}
