/*
 * Holds an enum of fragment kinds and two feature flags computed from fixed strings at class load.
 */
package com.galtetro.lite.util;

import android.text.TextUtils;

public class Constants {
    public enum Fragment{
        AUDIO_LIST, FEATURED_LIST, DOWNLOAD_LIST;
    }

    public static final boolean HAS_RADIO = !TextUtils.isEmpty("");
    public static final boolean HAS_NEWS = !TextUtils.isEmpty("http://news.example/?feed=rss2");
}
