/*
 * Robolectric tests that drive the app's player from the screen down to the service. Most tests
 * start the app, open an audio's details and press listen. They then check PlayerService's state,
 * the shadow MediaPlayer's data source, the sliding panel and the position stored in the content
 * provider. Time passes by idling the main looper for a Duration, so 90 seconds of playback or a
 * 30-minute sleep timer runs at once. The helpers poll with AppHost.idleUntil, so each check waits
 * for asynchronous service work instead of reading the state only once.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galtetro.lite.contentprovider.Provider;
import com.galtetro.lite.model.Radio;
import com.galtetro.lite.model.UserPreferences;
import com.galtetro.lite.player.PlayerManager;
import com.galtetro.lite.player.PlayerState;
import com.galtetro.lite.service.PlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Native graphics and a fixed 360x640dp xhdpi screen give the views a real size to lay out and
 * draw on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerTest extends HostedTest {

    /**
     * The title the tests wait for on screen and read back from the notification; its row in the
     * provider is _id=121, the same number as in FILE.
     */
    private static final String AUDIO = "Cine y series - episodio 10";
    /**
     * The plain audio URL; the player is expected to load it with a query appended, as checked in
     * the first test.
     */
    private static final String FILE = "http://media.podcastapp.example/audio/121.mp3";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts the app, opens AUDIO's details under "Cine y series" and presses listen; playback
     * begins asynchronously, so callers then wait for PLAYING.
     */
    private void listen() throws Exception {
        start();
        openDetails("Cine y series", AUDIO).findViewById(R.id.listen_button).performClick();
    }

    /**
     * Polls the service's static state while idling, so a transition made on a later looper turn
     * still counts; the boolean is meant for assertTrue.
     */
    private boolean stateIs(PlayerState state) throws Exception {
        return AppHost.idleUntil(() -> PlayerService.getPlayerState() == state);
    }

    /**
     * Reads audio 121's saved position in milliseconds from the provider; the result of
     * moveToFirst is not checked, so this relies on the row existing.
     */
    private int storedPosition() {
        android.database.Cursor c = context.getContentResolver().query(Provider.AUDIO_CONTENT_URI, null, "_id=121", null, null);
        c.moveToFirst();
        int position = c.getInt(c.getColumnIndex("play_position"));
        c.close();
        return position;
    }

    /**
     * Looks the layout up on each poll through the activity field, so after that field is
     * reassigned it reads the new activity's panel.
     */
    private boolean panelIs(SlidingUpPanelLayout.PanelState state) throws Exception {
        return AppHost.idleUntil(() -> ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState() == state);
    }

    @Test
    public void listenOpensThePlayerPlaysPausesAndComesBackAtTheNextStart() throws Exception {
        listen();
        assertTrue(stateIs(PlayerState.PLAYING));
        // The app streams FILE with source and session parameters added, not the bare URL.
        assertEquals(DataSource.toDataSource(FILE + "?source=APP&session=0"), shadowOf(mediaPlayer()).getDataSource());
        waitFor(AUDIO);
        assertTrue(panelIs(SlidingUpPanelLayout.PanelState.EXPANDED));

        // Ninety seconds of looper time let the player's position reach about 90000 ms before the
        // pause, which is why the stored position is checked against 90000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(stateIs(PlayerState.PAUSE));
        assertTrue(AppHost.idleUntil(() -> storedPosition() >= 90000));
        // Exactly one playing entry for audio 121, so pausing does not add a second row.
        assertEquals(1, AppHost.count(Provider.PLAYING_CONTENT_URI, "audioid=121"));

        // After a fresh process the audio is still shown, but the panel starts collapsed instead
        // of opening the player.
        AppHost.resetProcess();
        start();
        waitFor(AUDIO);
        assertTrue(panelIs(SlidingUpPanelLayout.PanelState.COLLAPSED));
    }

    @Test
    public void aSavedPositionIsWhereTheNextPlaybackStarts() throws Exception {
        android.content.ContentValues values = new android.content.ContentValues();
        start();
        waitFor("Cine y series");
        AppHost.tapRow(list(0), "Cine y series");
        waitFor(AUDIO);
        // 120000 ms is two minutes; the update is written to the provider directly, as the player
        // would store it.
        values.put("play_position", 120000);
        context.getContentResolver().update(Provider.AUDIO_CONTENT_URI, values, "_id=121", null);
        // The details are reopened after the update, so the listen press comes after the stored
        // two minutes are in place.
        View dialog = reopenDetails(AUDIO);
        dialog.findViewById(R.id.listen_button).performClick();
        assertTrue(stateIs(PlayerState.PLAYING));
        // Playback resumes at the saved position rather than at zero.
        assertTrue(mediaPlayer().getCurrentPosition() >= 120000);
    }

    @Test
    public void listenOnlyOnWifiAsksAndYesPlays() throws Exception {
        // With listening set to Wi-Fi only, a connected mobile network must not play straight
        // away.
        new UserPreferences(context).setListenWifi(true);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile and connected, so the device is online but not on Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        listen();
        // The player stops in LISTEN_WIFI and waits for the user's answer instead of playing.
        assertTrue(stateIs(PlayerState.LISTEN_WIFI));
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Solo con Wi-Fi"));
        // The positive answer overrides the preference for this playback.
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(stateIs(PlayerState.PLAYING));
    }

    @Test
    public void sleepCyclesItsLabelAndStopsPlaybackAtTheLastChosenTime() throws Exception {
        listen();
        assertTrue(stateIs(PlayerState.PLAYING));
        TextView sleep = (TextView) activity.findViewById(R.id.sleep_text);
        // Each press moves the label one step: no, then 15', then 30'.
        assertEquals("Dormir: no", sleep.getText().toString());
        activity.findViewById(R.id.sleep_button).performClick();
        assertEquals("Dormir: 15'", sleep.getText().toString());
        // The chosen time reaches the service only after some idling, hence the 300 ms pause
        // before each read.
        AppHost.idle(300);
        // 15 minutes is 15 * 60 * 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, PlayerService.getSleepValue());
        activity.findViewById(R.id.sleep_button).performClick();
        assertEquals("Dormir: 30'", sleep.getText().toString());
        AppHost.idle(300);
        assertEquals(30 * 60 * 1000, PlayerService.getSleepValue());
        // At 16 minutes the first choice of 15 has passed but playback goes on, so the second
        // press replaced the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals(PlayerState.PLAYING, PlayerService.getPlayerState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        // At 16 + 14 = 30 minutes the timer fires and the service reports no state at all.
        assertEquals(null, PlayerService.getPlayerState());
    }

    @Test
    public void mediaKeysAndUnpluggingReachThePlayer() throws Exception {
        listen();
        assertTrue(stateIs(PlayerState.PLAYING));
        // One intent is reused: each putExtra replaces the key event it carries.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON);
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        context.sendBroadcast(key);
        assertTrue(stateIs(PlayerState.PAUSE));
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        context.sendBroadcast(key);
        assertTrue(stateIs(PlayerState.PLAYING));
        // A key the player has no use for is ignored.
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        context.sendBroadcast(key);
        AppHost.idle(300);
        assertEquals(PlayerState.PLAYING, PlayerService.getPlayerState());
        // The PLAY key is prepared here, but the noisy broadcast goes out first and pauses
        // playback.
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(stateIs(PlayerState.PAUSE));

        // A stop saves the position, and the next play starts there.
        context.sendBroadcast(key);
        assertTrue(stateIs(PlayerState.PLAYING));
        // Sixty seconds of playback give a position of at least 60000 ms to be saved by the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        context.sendBroadcast(key);
        assertTrue(stateIs(PlayerState.STOP));
        assertTrue(AppHost.idleUntil(() -> storedPosition() >= 60000));
        key.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        context.sendBroadcast(key);
        assertTrue(stateIs(PlayerState.PLAYING));
        // Playing after a stop starts from the saved position, not from zero.
        assertTrue(mediaPlayer().getCurrentPosition() >= storedPosition());
    }

    @Test
    public void notificationShowsTheTitleAndOpensThePlayerExpanded() throws Exception {
        listen();
        assertTrue(stateIs(PlayerState.PLAYING));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification is posted under R.id.notificationId; its RemoteViews are
        // inflated to read the title line.
        Notification notification = shadowOf(notifications).getNotification(R.id.notificationId);
        View shown = notification.contentView.apply(context, null);
        assertEquals(AUDIO, ((TextView) shown.findViewById(R.id.notification_base_line_one)).getText().toString());

        assertTrue(panelIs(SlidingUpPanelLayout.PanelState.EXPANDED));
        // Tapping the expanded info collapses the panel, so the later EXPANDED check shows that
        // the notification reopened it.
        activity.findViewById(R.id.expanded_info).performClick();
        assertTrue(panelIs(SlidingUpPanelLayout.PanelState.COLLAPSED));
        // The content intent starts an activity; the test takes that activity and its decor view
        // as the ones the helpers now use.
        notification.contentIntent.send();
        activity = AppHost.openStartedActivity().get();
        root = activity.getWindow().getDecorView();
        assertTrue(panelIs(SlidingUpPanelLayout.PanelState.EXPANDED));

        // The app opened from the notification shows the next audio listened to.
        activity.findViewById(R.id.expanded_info).performClick();
        assertTrue(panelIs(SlidingUpPanelLayout.PanelState.COLLAPSED));
        // A second audio from another podcast must replace the title in the reopened activity.
        openDetails("Historias de barrio", "Historias de barrio - episodio 9").findViewById(R.id.listen_button).performClick();
        assertTrue(panelIs(SlidingUpPanelLayout.PanelState.EXPANDED));
        assertEquals("Historias de barrio - episodio 9", ((TextView) activity.findViewById(R.id.audio_title)).getText().toString());
    }

    @Test
    public void radioPlaysThePlaylistsStreamAndToggles() throws Exception {
        // The radio's URL is an .m3u playlist; the player must read it and play the .mp3 stream it
        // names.
        PlayerManager.getInstance(context).play(new Radio(1L, "Sample Radio", "http://media.podcastapp.example/radio/live.m3u", null));
        assertTrue(stateIs(PlayerState.PLAYING));
        assertEquals(DataSource.toDataSource("http://media.podcastapp.example/radio/live.mp3"), shadowOf(mediaPlayer()).getDataSource());
        PlayerManager.getInstance(context).togglePlayPause(new Radio(1L, "Sample Radio", "http://media.podcastapp.example/radio/live.m3u", null));
        // Toggling a live radio stops it rather than pausing it.
        assertTrue(stateIs(PlayerState.STOP));
    }
}
