/*
 * Launches the app from its launcher intent and waits for the home list to load. It then checks
 * the drawer's four options in order and the home screen's section texts.
 */
package com.galtetro.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start, as its users start it: the launcher intent, with the API stand-in answering.
 * It prints the texts on screen and writes target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends HostedTest {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch().get();
        final View root = activity.getWindow().getDecorView();
        // The wait's result is not asserted; if the text never shows, the containsAll check below
        // fails and prints the texts.
        AppHost.idleUntil(() -> AppHost.texts(root).contains("Cine y series"));
        List<String> texts = AppHost.texts(root);
        System.out.println("On screen: " + texts);
        AppHost.screenshot(activity, new File("target/screenshots/start.png"));

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        String[] options = new String[drawer.getCount()];
        // Each drawer item is a MenuOption, read in position order, so the expected list checks
        // order as well as names.
        for (int i = 0; i < options.length; i++) {
            options[i] = ((com.galtetro.lite.model.MenuOption) drawer.getItemAtPosition(i)).getName();
        }
        assertEquals(Arrays.asList("Inicio", "Descargas", "Acerca de", "Ajustes"), Arrays.asList(options));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Podcasts", "Noticias", "Cine y series")));
    }
}
