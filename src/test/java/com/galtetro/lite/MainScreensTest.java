package com.galtetro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtetro.lite.model.UserPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import server.ApiServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreensTest extends HostedTest {

    @Test
    public void podcastsFirstPageThenTheNextAtTheEnd() throws Exception {
        start();
        waitFor("Cine y series");
        final ListView list = list(0);
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.setSelection(list.getCount() - 1);
        assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 12));
    }

    @Test
    public void podcastsWithTheStandInDownShowNoConnectionAndRetry() throws Exception {
        server.stop();
        start();
        waitFor("Reintentar");
        server = ApiServer.start();
        AppHost.withText(root, "Reintentar").performClick();
        waitFor("Cine y series");
        assertFalse(shows("Reintentar"));
    }

    @Test
    public void tappedPodcastShowsItsAudiosUnderItsHeader() throws Exception {
        start();
        waitFor("Cine y series");
        AppHost.tapRow(list(0), "Cine y series");
        waitFor("Cine y series - episodio 10");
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
        assertFalse(AppHost.texts(root).toString().contains("img"));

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
        assertEquals("2", ((TextView) dialog.findViewById(R.id.likes_data)).getText().toString());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.comments_data)).getText().toString());
        assertTrue(texts.contains("25 min"));
    }

    @Test
    public void settingsSwitchesAreSavedAndAppPageOpens() throws Exception {
        start();
        openDrawerItem(3);
        Activity settings = AppHost.openStartedActivity().get();
        ListView prefs = (ListView) settings.findViewById(android.R.id.list);
        AppHost.tapRow(prefs, "Descargar solo con Wi-Fi");
        AppHost.tapRow(prefs, "Escuchar solo con Wi-Fi");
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
