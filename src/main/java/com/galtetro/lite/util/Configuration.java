/*
 * Holds the API base address constant and builds the list of menu entries from string and drawable
 * resources.
 */
package com.galtetro.lite.util;

import android.content.Context;

import com.galtetro.lite.R;
import com.galtetro.lite.model.MenuOption;
import com.galtetro.lite.ui.AboutFragment;
import com.galtetro.lite.ui.DownloadsFragment;
import com.galtetro.lite.ui.HomeFragment;
import com.galtetro.lite.ui.SettingsActivity;

import java.util.ArrayList;

public class Configuration {
    public static final String END_POINT = "http://api.galtetro.com";

    /**
     * Builds a new list on each call, in the fixed order home, downloads, about, adjustments. Each
     * entry pairs a localized title and an icon with the class to open. The last entry holds an
     * activity class, while the other three hold fragment classes.
     */
    public static ArrayList<MenuOption> buildMenuOption(Context context) {
        ArrayList<MenuOption> options = new ArrayList<MenuOption>();
        options.add(new MenuOption(context.getResources().getString(R.string.home_title), R.drawable.ic_icon_home, HomeFragment.class));
        options.add(new MenuOption(context.getResources().getString(R.string.downloads_title), R.drawable.ic_icon_downloads, DownloadsFragment.class));
        options.add(new MenuOption(context.getResources().getString(R.string.about_title), R.drawable.ic_icon_about, AboutFragment.class));
        options.add(new MenuOption(context.getResources().getString(R.string.adjustments_title), R.drawable.ic_ajustes, SettingsActivity.class));
        return options;

    }
}
