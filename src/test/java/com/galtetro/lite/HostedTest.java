package com.galtetro.lite;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowMediaPlayer;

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
        assertTrue(text + " not in " + AppHost.texts(root), AppHost.idleUntil(() -> shows(text)));
    }

    /**
     * The list of the Home pager's page.
     */
    protected ListView list(int page) {
        return (ListView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(page).findViewById(android.R.id.list);
    }

    /**
     * From Home: taps the podcast, then its audio, and answers the shown details dialog's view.
     */
    protected View openDetails(String podcast, String audio) throws Exception {
        waitFor("Cine y series");
        AppHost.tapRow(list(0), podcast);
        waitFor(audio);
        AppHost.tapRow((AbsListView) activity.findViewById(android.R.id.list), audio);
        Fragment details = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("error");
        View dialog = ((DialogFragment) details).getDialog().getWindow().getDecorView();
        assertTrue(AppHost.idleUntil(() -> dialog.findViewById(R.id.relative_buttons).getVisibility() == View.VISIBLE));
        return dialog;
    }

    @After
    public void endProcess() {
        server.stop();
        AppHost.resetProcess();
    }
}
