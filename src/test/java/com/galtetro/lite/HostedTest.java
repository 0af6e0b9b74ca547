/*
 * Base for the app's screen tests. Before each test it starts the API server and gives every media
 * source the player opens a length of 25 minutes; after each test it stops the server and has
 * AppHost reset the process. Subclasses set activity and root, either through start or through
 * their own launch. The helpers then search root for texts, wait by running posted work through
 * AppHost.idleUntil, and tap lists, dialogs and the drawer the way a person would.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galtetro.lite.player.TrackPlayer;
import com.galtetro.lite.service.PlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import server.ApiServer;

/**
 * A test of the app in its host: the API stand-in answers, and the process ends after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    protected ApiServer server;
    protected Activity activity;
    protected View root;

    @Before
    public void startStandIn() throws Exception {
        server = ApiServer.start();
        // The host's media: every URL the player opens holds 25 minutes of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(25 * 60 * 1000, 0));
    }

    protected void start() throws Exception {
        activity = AppHost.launch().get();
        root = activity.getWindow().getDecorView();
    }

    protected boolean shows(String text) {
        return AppHost.withText(root, text) != null;
    }

    protected void waitFor(final String text) throws Exception {
        // On a timeout, the message lists every text found under root, so a failure shows what the
        // screen held instead.
        assertTrue(text + " not in " + AppHost.texts(root), AppHost.idleUntil(() -> shows(text)));
    }

    /**
     * The list of the Home pager's page.
     */
    protected ListView list(int page) {
        // Takes the pager's child view at the page index, then that child's list.
        return (ListView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(page).findViewById(android.R.id.list);
    }

    /**
     * From Home: taps the podcast, then its audio, and answers the shown details dialog's view.
     */
    protected View openDetails(String podcast, String audio) throws Exception {
        waitFor("Cine y series");
        AppHost.tapRow(list(0), podcast);
        waitFor(audio);
        // After the podcast tap, the first android list found in the activity is the podcast's
        // audio list.
        AppHost.tapRow((AbsListView) activity.findViewById(android.R.id.list), audio);
        Fragment details = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("error");
        View dialog = ((DialogFragment) details).getDialog().getWindow().getDecorView();
        // The dialog counts as ready only once its button row turns visible.
        assertTrue(AppHost.idleUntil(() -> dialog.findViewById(R.id.relative_buttons).getVisibility() == View.VISIBLE));
        return dialog;
    }

    /**
     * On a podcast's audios: closes the shown details, as a person does, and opens the audio's.
     */
    protected View reopenDetails(String audio) throws Exception {
        Fragment list = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        DialogFragment shown = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("error");
        if (shown != null && shown.getDialog() != null && shown.getDialog().isShowing()) {
            shown.getDialog().findViewById(R.id.close_dialog).performClick();
            // Gives the dialog time to close before the next tap opens a new one under the same
            // tag.
            AppHost.idle(300);
        }
        AppHost.tapRow((AbsListView) activity.findViewById(android.R.id.list), audio);
        View dialog = ((DialogFragment) list.getChildFragmentManager().findFragmentByTag("error")).getDialog().getWindow().getDecorView();
        assertTrue(AppHost.idleUntil(() -> dialog.findViewById(R.id.relative_buttons).getVisibility() == View.VISIBLE));
        return dialog;
    }

    /**
     * Opens the drawer and taps its option, as a person does.
     */
    protected void openDrawerItem(int position) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT);
        // Idles after opening so the drawer's rows exist, and again after the tap so the chosen
        // screen can open.
        AppHost.idle(500);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        AppHost.idle(800);
    }

    /**
     * The MediaPlayer of PlayerService's player.
     */
    protected static MediaPlayer mediaPlayer() throws Exception {
        Field service = PlayerService.class.getDeclaredField("mPlayer");
        service.setAccessible(true);
        // PlayerService's mPlayer is static, so it is read with a null target; TrackPlayer's
        // mPlayer is then read from that player object.
        Object player = service.get(null);
        Field media = TrackPlayer.class.getDeclaredField("mPlayer");
        media.setAccessible(true);
        return (MediaPlayer) media.get(player);
    }

    @After
    public void endProcess() {
        // The server is stopped first, and then AppHost resets the process so that this test's
        // state does not reach the next one.
        server.stop();
        AppHost.resetProcess();
    }
}
