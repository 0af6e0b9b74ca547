/*
 * Drives the featured-audios screen against the API server that HostedTest starts before each
 * test. openFeatured launches the screen from the application context and points the base class's
 * activity and root fields at it, so that shows and waitFor search this screen. The tests cover
 * listing an audio and playing it from its details dialog, dropping an audio whose featured flag
 * is removed from the server's data once the screen restarts, the store link, and a first load
 * that fails.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.galtetro.lite.player.PlayerState;
import com.galtetro.lite.service.PlayerService;
import com.galtetro.lite.ui.FeaturedAudiosActivity;
import com.google.gson.JsonElement;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics and a fixed 360 by 640 dp extra-high-density screen lay rows and the sliding
 * panel out at a known size.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeaturedAudiosTest extends HostedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<Activity> openFeatured() throws Exception {
        // The new-task flag is needed because the start comes from the application context, not
        // from an activity.
        context.startActivity(new Intent(context, FeaturedAudiosActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ActivityController<Activity> controller = AppHost.openStartedActivity();
        // Rebinding activity and root matters when openFeatured runs a second time in one test:
        // later lookups must reach the new screen.
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        return controller;
    }

    @Test
    public void featuredAudiosListedAndListenOpensThePanel() throws Exception {
        openFeatured();
        waitFor("Mañanas en la radio - episodio 1");
        assertTrue(AppHost.texts(root).contains("Mañanas en la radio en Sample Radio"));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertTrue(list.getChildAt(0).findViewById(R.id.banner_image) != null);

        AppHost.tapRow(list, "La tertulia - episodio 3");
        // The details dialog is the child fragment tagged error inside the fragment held in
        // content_frame.
        DialogFragment details = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getChildFragmentManager().findFragmentByTag("error");
        View dialog = details.getDialog().getWindow().getDecorView();
        assertTrue(AppHost.idleUntil(() -> AppHost.withText(dialog, "La tertulia - episodio 3") != null));
        dialog.findViewById(R.id.listen_button).performClick();
        // idleUntil keeps running posted work until PlayerService reports PLAYING.
        assertTrue(AppHost.idleUntil(() -> PlayerService.getPlayerState() == PlayerState.PLAYING));
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        assertTrue(AppHost.idleUntil(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                && shows("La tertulia - episodio 3") && activity.findViewById(R.id.play_pause).isShown()));

        // Opened again while it plays, the screen shows the player collapsed.
        openFeatured();
        SlidingUpPanelLayout again = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        assertTrue(AppHost.idleUntil(() -> again.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
                && shows("La tertulia - episodio 3")));
    }

    @Test
    public void anAudioNoLongerFeaturedLeavesTheListAtTheNextStart() throws Exception {
        // The controller is kept so that this same activity can be stopped and restarted below.
        ActivityController<Activity> featured = openFeatured();
        waitFor("La tertulia - episodio 3");
        // Edits the server's live data: the audio with id 114, which the assertions below expect
        // to be La tertulia - episodio 3, loses its featured field.
        for (JsonElement audio : server.data().getAsJsonArray("audios")) {
            if (audio.getAsJsonObject().get("id").getAsLong() == 114) {
                audio.getAsJsonObject().remove("featured");
            }
        }
        // Pausing, stopping, restarting and resuming walks the activity through a return to the
        // screen, and the list must then reload from the edited data.
        featured.pause().stop();
        featured.restart().resume();
        assertTrue(AppHost.idleUntil(() -> !shows("La tertulia - episodio 3")));
        assertTrue(shows("Mañanas en la radio - episodio 1"));
    }

    @Test
    public void downloadTheAppOpensTheStore() throws Exception {
        openFeatured();
        activity.findViewById(R.id.download_galtetro).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.galtetro.app"));
    }

    @Test
    public void withTheStandInDownTheListStaysEmptyAndTheRefreshEnds() throws Exception {
        // Stopping the server before the screen opens makes its first load fail.
        server.stop();
        openFeatured();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_empty_listView);
        // The refresh spinner must stop even though the load failed, and no audio row appears.
        assertTrue(AppHost.idleUntil(() -> !refresh.isRefreshing()));
        assertFalse(shows("Mañanas en la radio - episodio 1"));
    }
}
