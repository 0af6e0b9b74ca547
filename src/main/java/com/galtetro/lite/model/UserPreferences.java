/*
 * Wraps one private SharedPreferences file holding two wifi-related flags, both false until set. A
 * single Editor is made in the constructor and reused, and each setter or clear commits it at
 * once, so the change is written before the call returns.
 */
package com.galtetro.lite.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User preferences class
 * Use this class to get access to
 * any user preferences
 */
public class UserPreferences {

  public static final String PREFS_NAME = "galteTro";
  public static final String DOWNLOAD_FOLDER_NAME = "/galtetro";

  public static final String PREF_WIFI_DOWNLOAD = "wifi_download";
  public static final String PREF_LISTEN_WIFI = "listen_wifi";

  private SharedPreferences mSharedPrefs;
  private SharedPreferences.Editor mEditor;

  public UserPreferences(Context context) {
    mSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    mEditor = mSharedPrefs.edit();
  }

  /**
   * Remove all preferences
   */
  public void clear() {
    // Removes every key in this preferences file, so both flags read false afterwards.
    mEditor.clear().commit();
  }

  public boolean isWifiDownload() {
    return mSharedPrefs.getBoolean(PREF_WIFI_DOWNLOAD, false);
  }

  public void setWifiDownload(boolean value) {
    mEditor.putBoolean(PREF_WIFI_DOWNLOAD, value);
    mEditor.commit();
  }

  public boolean isListenWifi() {
    return mSharedPrefs.getBoolean(PREF_LISTEN_WIFI, false);
  }

  public void setListenWifi(boolean value) {
    mEditor.putBoolean(PREF_LISTEN_WIFI, value);
    mEditor.commit();
  }
}
