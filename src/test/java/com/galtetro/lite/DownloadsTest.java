/*
 * Tests downloading an audio through Android's DownloadManager as Robolectric's shadow records it:
 * the request the app enqueues, the audio's status in the content provider, the AudioDownload row,
 * and how the details, the downloads screen and the player react. AppHost.finishDownload does the
 * download manager's work, fetching the URL into the request's destination, setting the status and
 * broadcasting ACTION_DOWNLOAD_COMPLETE. Each test starts a download through the UI, completes,
 * fails or cancels it, then polls status(id) and download(id) with AppHost.idleUntil until the app
 * has caught up. Both helpers query the provider afresh on every call, so each poll sees the
 * latest rows.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.downloader.DownloadProgressRunnable;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.AudioDownload;
import com.galtetro.lite.player.PlayerState;
import com.galtetro.lite.service.PlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DownloadsTest extends HostedTest {

    private static final String PODCAST = "Mañanas en la radio";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Downloaded files land in this folder named by audio id, so audio 101 becomes 101.mp3.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "galtetro");

    /**
     * The shadow keeps each request the app enqueued, looked up by the queue id that AudioDownload
     * stores.
     */
    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Reads the audio's row by _id on each call, so repeated polls see status changes written by
     * the app.
     */
    private Audio.Status status(long id) {
        Cursor c = context.getContentResolver().query(Provider.AUDIO_CONTENT_URI, null, "_id=" + id, null, null);
        c.moveToFirst();
        Audio.Status status = new Audio(c).getStatus();
        c.close();
        return status;
    }

    /**
     * Null when the audio has no download row; the cancel and delete tests wait on that null.
     */
    private AudioDownload download(long id) {
        return AudioDownload.getAudioDownloadFromAudioId(context, id);
    }

    /**
     * From the start: the podcast's audio's details, Download; waits for the audio to be
     * DOWNLOADING.
     */
    private void startDownload(long id, String podcast, String audio) throws Exception {
        View details = openDetails(podcast, audio);
        details.findViewById(R.id.download_button).performClick();
        // Both are awaited because the steps that follow read the download row's queue id.
        assertTrue(AppHost.idleUntil(() -> status(id) == Audio.Status.DOWNLOADING && download(id) != null));
    }

    @Test
    public void downloadStoresTheRequestThenTheLocalFileWhichListenPlays() throws Exception {
        start();
        startDownload(101, PODCAST, "Mañanas en la radio - episodio 1");
        AudioDownload download = download(101);
        DownloadManager.Request request = downloads().getRequest(download.getQueueId());
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // The download URL has no query string, unlike the streaming link checked at the end of
        // this test.
        assertEquals("http://media.podcastapp.example/audio/101.mp3", shadow.getUri().toString());
        assertEquals(new File(folder, "101.mp3").getPath(), shadow.getDestination().getPath());
        assertEquals("Mañanas en la radio - episodio 1", shadow.getTitle().toString());
        // The size is already stored while the download is running, before finishDownload fetches
        // any bytes.
        assertEquals(16680, download.getSize());
        assertEquals(new File(folder, "101.mp3").getPath(), download.getFile());

        // finishDownload fetches the URL over HTTP into the destination and then broadcasts
        // completion; the status is polled because the app reacts later.
        AppHost.finishDownload(download.getQueueId(), true);
        assertTrue(AppHost.idleUntil(() -> status(101) == Audio.Status.DOWNLOADED));
        // The file exists only because finishDownload wrote it.
        assertTrue(new File(download(101).getFile()).exists());

        View details = reopenDetails("Mañanas en la radio - episodio 1");
        // Once downloaded, the details offer Borrar instead of Descargar.
        assertNotNull(AppHost.withText(details, "Borrar"));
        details.findViewById(R.id.listen_button).performClick();
        assertTrue(AppHost.idleUntil(() -> PlayerService.getPlayerState() == PlayerState.PLAYING));
        // The player's data source is the local path, so Listen plays the file rather than the
        // link.
        assertEquals(DataSource.toDataSource(new File(folder, "101.mp3").getPath()), shadowOf(mediaPlayer()).getDataSource());

        // The file gone, Listen plays the link and the download shows its error.
        new File(folder, "101.mp3").delete();
        reopenDetails("Mañanas en la radio - episodio 1").findViewById(R.id.listen_button).performClick();
        // Listen notices the missing file and sets the audio's status to ERROR.
        assertTrue(AppHost.idleUntil(() -> status(101) == Audio.Status.ERROR));
        // The streaming link carries query parameters that the download URL has none of.
        assertTrue(AppHost.idleUntil(() -> shadowOf(mediaPlayer()).getDataSource().equals(
                DataSource.toDataSource("http://media.podcastapp.example/audio/101.mp3?source=APP&session=0"))));
    }

    @Test
    public void aFailedDownloadStoresErrorAndOffersDownloadAgain() throws Exception {
        start();
        startDownload(101, PODCAST, "Mañanas en la radio - episodio 1");
        // A failed download writes no file and only sets STATUS_FAILED before the broadcast.
        AppHost.finishDownload(download(101).getQueueId(), false);
        assertTrue(AppHost.idleUntil(() -> status(101) == Audio.Status.ERROR));
        View details = reopenDetails("Mañanas en la radio - episodio 1");
        // After the failure the details offer Descargar again.
        assertNotNull(AppHost.withText(details, "Descargar"));
    }

    @Test
    public void cancelWhileDownloadingAndDeleteWhenDownloaded() throws Exception {
        start();
        startDownload(101, PODCAST, "Mañanas en la radio - episodio 1");
        // Tapping the same button while the audio is downloading cancels it.
        reopenDetails("Mañanas en la radio - episodio 1").findViewById(R.id.download_button).performClick();
        assertTrue(AppHost.idleUntil(() -> download(101) == null && status(101) == Audio.Status.ONLINE));
        // Cancelling also removes the request from the download manager, leaving none.
        assertEquals(0, downloads().getRequestCount());

        reopenDetails("Mañanas en la radio - episodio 2").findViewById(R.id.download_button).performClick();
        assertTrue(AppHost.idleUntil(() -> download(102) != null));
        AppHost.finishDownload(download(102).getQueueId(), true);
        assertTrue(AppHost.idleUntil(() -> status(102) == Audio.Status.DOWNLOADED));
        // The path is kept now because download(102) turns null once the download is deleted.
        File file = new File(download(102).getFile());
        // On a downloaded audio the button deletes the download and its file.
        reopenDetails("Mañanas en la radio - episodio 2").findViewById(R.id.download_button).performClick();
        assertTrue(AppHost.idleUntil(() -> download(102) == null && status(102) == Audio.Status.ONLINE));
        assertFalse(file.exists());
    }

    @Test
    public void downloadsScreenIsEmptyWithNoneThenListsOneStartedFromThePanel() throws Exception {
        start();
        openDetails(PODCAST, "Mañanas en la radio - episodio 1").findViewById(R.id.listen_button).performClick();
        assertTrue(AppHost.idleUntil(() -> PlayerService.getPlayerState() == PlayerState.PLAYING));
        activity.findViewById(R.id.expanded_info).performClick();
        AppHost.idle(500);
        openDrawerItem(1);
        View empty = activity.findViewById(R.id.no_downloads_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The panel opened over the shown screen, its Download tapped, the download completes.
        activity.findViewById(R.id.top_bar).performClick();
        // The panel slides open over several frames, which AppHost draws as it idles, so its state
        // is polled.
        assertTrue(AppHost.idleUntil(() -> ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED));
        activity.findViewById(R.id.download_button).performClick();
        assertTrue(AppHost.idleUntil(() -> download(101) != null));
        // The screen's progress poll runs between the download's end and its broadcast.
        AppHost.finishDownload(download(101).getQueueId(), true, new DownloadProgressRunnable(activity));
        // android.R.id.list is the downloads screen's list.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertTrue(AppHost.idleUntil(() -> AppHost.withText(list, "Mañanas en la radio - episodio 1") != null));
        // The empty view hides as soon as the list has a row.
        assertEquals(View.GONE, empty.getVisibility());
        // The audio playing goes on from the downloaded file.
        assertTrue(AppHost.idleUntil(() -> shadowOf(mediaPlayer()).getDataSource().equals(
                DataSource.toDataSource(new File(folder, "101.mp3").getPath()))));
    }

    @Test
    public void downloadsScreenListsProgressAndDeletesTheCheckedToTheEmptyScreen() throws Exception {
        start();
        startDownload(101, PODCAST, "Mañanas en la radio - episodio 1");
        reopenDetails("Mañanas en la radio - episodio 2").findViewById(R.id.download_button).performClick();
        assertTrue(AppHost.idleUntil(() -> download(102) != null));
        AppHost.finishDownload(download(102).getQueueId(), true);
        ShadowDownloadManager.ShadowRequest running = shadowOf(downloads().getRequest(download(101).getQueueId()));
        // 400 of 1000 bytes, so the row's bar should show 400 * 100 / 1000 = 40.
        running.setTotalSize(1000);
        running.setBytesSoFar(400);
        running.setStatus(DownloadManager.STATUS_RUNNING);

        openDrawerItem(1);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The completed download is listed first; the running one's bar is then polled.
        waitFor("Mañanas en la radio - episodio 2");
        assertTrue(AppHost.idleUntil(() -> {
            View row = AppHost.withText(list, "Mañanas en la radio - episodio 1");
            // Null checks cover a row not yet bound or scrolled out, so the poll retries instead
            // of failing.
            ProgressBar bar = row == null ? null : (ProgressBar) ((View) row.getParent()).findViewById(R.id.progress_bar_downloading);
            return bar != null && bar.getVisibility() == View.VISIBLE && bar.getProgress() == 40;
        }));

        // The running download fails: its row names no file.
        AppHost.finishDownload(download(101).getQueueId(), false);
        assertTrue(AppHost.idleUntil(() -> status(101) == Audio.Status.ERROR));
        // Kept before the deletion, since the row and its path are gone afterwards.
        File file = new File(download(102).getFile());
        assertTrue(shows("Editar"));
        // The edit menu item turns row taps into checks, so each tapRow below checks a row.
        shadowOf(activity).clickMenuItem(R.id.edit_downloads);
        AppHost.tapRow(list, "Mañanas en la radio - episodio 1");
        AppHost.tapRow(list, "Mañanas en la radio - episodio 2");
        assertEquals(2, list.getCheckedItemCount());
        // The selection count appears as text once both rows are checked.
        waitFor("2 seleccionados");
        AppHost.withText(root, "Borrar").performClick();
        assertTrue(AppHost.idleUntil(() -> download(101) == null && download(102) == null));
        // Deleting the failed download sets audio 101 back to ONLINE.
        assertEquals(Audio.Status.ONLINE, status(101));
        assertFalse(file.exists());
        // The list empties and the Editar item goes, then the empty message shows.
        assertTrue(AppHost.idleUntil(() -> list.getCount() == 0 && !shows("Editar")));
        assertTrue(shows("No tienes descargas"));
    }

    @Test
    public void downloadNotificationClickOpensDownloads() throws Exception {
        // No start() here: the notification click alone makes the app start an activity, which
        // openStartedActivity then runs.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        AppHost.idle(100);
        activity = AppHost.openStartedActivity().get();
        root = activity.getWindow().getDecorView();
        // The started activity opens on the downloads screen, titled Descargas.
        assertEquals("Descargas", ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
        assertTrue(AppHost.idleUntil(() -> activity.findViewById(R.id.no_downloads_layout) != null));
    }

    @Test
    public void wifiOnlyDownloadsRestartTheDownloadInProgress() throws Exception {
        start();
        startDownload(101, PODCAST, "Mañanas en la radio - episodio 1");
        long first = download(101).getQueueId();
        // By default the request allows both mobile data and Wi-Fi, the two flags ORed together.
        assertEquals(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI,
                shadowOf(downloads().getRequest(first)).getAllowedNetworkTypes());

        // Drawer item 3 starts the settings activity, which AppHost then opens.
        openDrawerItem(3);
        Activity settings = AppHost.openStartedActivity().get();
        AppHost.tapRow((ListView) settings.findViewById(android.R.id.list), "Descargar solo con Wi-Fi");
        // Turning on the Wi-Fi-only setting replaces the running request, so the row gets a new
        // queue id.
        assertTrue(AppHost.idleUntil(() -> download(101) != null && download(101).getQueueId() != first));
        // The new request allows Wi-Fi alone.
        assertEquals(DownloadManager.Request.NETWORK_WIFI,
                shadowOf(downloads().getRequest(download(101).getQueueId())).getAllowedNetworkTypes());
    }
}
