/*
 * Drives Home, a podcast's audios, news, audio details, settings and the about screen against the
 * API server, mostly by editing the server's JSON data during a test and checking that the screens
 * follow. standIn fetches one item from that data by id. pagedThenPulled checks paging and
 * pull-to-refresh in one pass: it scrolls to the end to load the next page, renames an item on the
 * server, then pulls from the top and waits for the new name. Other tests stop and restart the
 * server to reach the failure and retry paths, and they open screens from the drawer by position.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetro.lite.model.UserPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.ApiServer;

/**
 * Native graphics and a fixed 360 by 640 dp extra-high-density screen lay the lists out at a known
 * size.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreensTest extends HostedTest {

    /**
     * The stand-in's podcast or audio with the id.
     */
    private JsonObject standIn(String items, long id) {
        // The returned object belongs to the server's data, so the tests rely on edits to it
        // showing in later answers.
        for (JsonElement item : server.data().getAsJsonArray(items)) {
            if (item.getAsJsonObject().get("id").getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        // An unknown id fails the test, with the array name and the id as the message.
        throw new AssertionError(items + " " + id);
    }

    /**
     * Scrolls the list to its end until it holds the rows, then renames the item on the stand-in,
     * scrolls back to the top and pulls: the list shows the new name.
     */
    private void pagedThenPulled(final ListView list, int rows, JsonObject item, String field, String name) throws Exception {
        // Selecting the last row reaches the list's end, which asks for the next page.
        list.setSelection(list.getCount() - 1);
        // Headers are subtracted here but footers are not; in the podcast test, the 10 rows of the
        // first page grow to 12 once the next page arrives.
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == rows));
        AppHost.idle(500);
        // The rename happens only after the next page has loaded, so the new name can appear only
        // through the pull's reload of the first page.
        item.addProperty(field, name);
        list.setSelection(0);
        AppHost.idle(300);
        AppHost.pull(list);
        waitFor(name);
    }

    @Test
    public void podcastsFirstPageThenTheNextAtTheEndAndAPullReloadsTheFirst() throws Exception {
        JsonObject cine = standIn("podcasts", 10);
        // With the timestamp removed, the row's date comes from the lastupdate string, and the
        // expected text reads its first field as the month.
        cine.remove("lastupdatetimestamp");
        cine.addProperty("lastupdate", "03/04/2026");
        start();
        waitFor("Cine y series");
        assertTrue(shows("Actualizado: April 3"));
        final ListView list = list(0);
        // Headers and footers are left out so that only podcast rows count: a full first page of
        // 10.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        pagedThenPulled(list, 12, cine, "name", "Cine y televisión");

        // The stand-in has no podcasts left: a pull empties the list.
        server.data().add("podcasts", new JsonArray());
        AppHost.pull(list);
        assertTrue(AppHost.idleUntil(() -> !shows("Cine y televisión")));
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void podcastAudiosPagedThenAPullReloadsTheFirstPage() throws Exception {
        start();
        waitFor("Cine y series");
        AppHost.tapRow(list(0), "Mañanas en la radio");
        waitFor("Mañanas en la radio - episodio 1");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        pagedThenPulled(list, 12, standIn("audios", 101), "title", "Mañanas: primer episodio");

        // The podcast has no audios left on the stand-in: a pull empties the list.
        for (JsonElement audio : server.data().getAsJsonArray("audios")) {
            // A podcastid of 0 on every audio leaves the tapped podcast with no audios in the
            // server's data.
            audio.getAsJsonObject().addProperty("podcastid", 0);
        }
        AppHost.pull(list);
        assertTrue(AppHost.idleUntil(() -> !shows("Mañanas: primer episodio")));
    }

    @Test
    public void podcastsWithTheStandInDownShowNoConnectionAndRetry() throws Exception {
        server.stop();
        start();
        waitFor("Reintentar");
        // The new server replaces the stopped one in the field, so endProcess stops the server
        // that is running.
        server = ApiServer.start();
        AppHost.withText(root, "Reintentar").performClick();
        waitFor("Cine y series");
        assertFalse(shows("Reintentar"));

        // Pulls on the podcasts and on the news with the stand-in down end their spinners.
        server.stop();
        // The same refresh layout, found by id, is watched through both pulls: on the podcasts
        // page and on the news page.
        SwipeRefreshLayout home = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout_listView);
        AppHost.pull(list(0));
        assertTrue(AppHost.idleUntil(() -> !home.isRefreshing()));
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.idle(300);
        AppHost.pull(list(1));
        assertTrue(AppHost.idleUntil(() -> !home.isRefreshing()));
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        AppHost.idle(300);

        AppHost.tapRow(list(0), "Cine y series");
        waitFor("Reintentar");
        // The search runs inside content_frame so that it finds the podcast screen's refresh
        // layout, not Home's.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.content_frame)
                .findViewById(R.id.swipeRefreshLayout_listView);
        assertTrue(AppHost.idleUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void tappedPodcastShowsItsAudiosUnderItsHeader() throws Exception {
        start();
        waitFor("Cine y series");
        AppHost.tapRow(list(0), "Cine y series");
        waitFor("Cine y series - episodio 10");
        // The podcast's header shows its audio count, here 1.
        assertTrue(shows("1 audios"));
    }

    @Test
    public void newsListedDetailAndShare() throws Exception {
        start();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.idle(300);
        waitFor("Nueva programación de verano");
        AppHost.tapRow(list(1), "Nueva programación de verano");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(root).toString().contains("La radio estrena programación de verano.")));
        // The news body must come through as text, with no raw img markup.
        assertFalse(AppHost.texts(root).toString().contains("img"));

        // Triggers the share option in the options menu, which must start ACTION_SEND with the
        // news link in its text.
        shadowOf(activity).clickMenuItem(R.id.share_button);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Mira esta noticia: http://www.radio.example/noticias/verano", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void audioDetailsShowTheAudio() throws Exception {
        start();
        View dialog = openDetails("Cine y series", "Cine y series - episodio 10");
        assertTrue(AppHost.withText(dialog, "Descargar") != null);
        List<String> texts = AppHost.texts(dialog);
        assertTrue(texts.toString(), texts.contains("Cine y series - episodio 10"));
        // The like and comment counts are read from their own views as exact strings.
        assertEquals("2", ((TextView) dialog.findViewById(R.id.likes_data)).getText().toString());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.comments_data)).getText().toString());
        assertTrue(texts.contains("25 min"));
    }

    @Test
    public void settingsSwitchesAreSavedAndAppPageOpens() throws Exception {
        start();
        // Drawer position 3 opens settings as a separate activity, which is picked up from the
        // started intents.
        openDrawerItem(3);
        Activity settings = AppHost.openStartedActivity().get();
        ListView prefs = (ListView) settings.findViewById(android.R.id.list);
        AppHost.tapRow(prefs, "Descargar solo con Wi-Fi");
        AppHost.tapRow(prefs, "Escuchar solo con Wi-Fi");
        // A fresh UserPreferences reads the stored values back, which shows that both taps were
        // saved.
        UserPreferences preferences = new UserPreferences(settings);
        assertTrue(preferences.isWifiDownload());
        assertTrue(preferences.isListenWifi());

        AppHost.tapRow(prefs, "galteTro en Google Play");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.galtetro.app", store.getDataString());
    }

    @Test
    public void aboutShowsTheRadioAndOpensItsWeb() throws Exception {
        start();
        // Drawer position 2 shows the about screen inside this activity, and both image views
        // checked below must be hidden.
        openDrawerItem(2);
        waitFor("Sample Radio");
        assertTrue(shows("Porque no sólo es escuchar, es imaginar"));
        assertEquals(View.GONE, activity.findViewById(R.id.image_google_plus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_pinterest).getVisibility());
        activity.findViewById(R.id.web_data_textview).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.sampleradio.example", web.getDataString());
    }
}
