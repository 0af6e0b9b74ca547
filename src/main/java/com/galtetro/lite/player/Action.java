/*
 * Player commands, parsed from their exact enum names.
 */
package com.galtetro.lite.player;

import android.text.TextUtils;

public enum Action {

  PLAY, PAUSE, STOP, SEEKTO, NEXT, PREVIOUS, SLEEP, CLOSE, RESUME, PLAY_PAUSE, FORCE_PLAY;

  public static Action fromName(String value) {
    // The match is case-sensitive, and any unknown or null text falls back to CLOSE. For example,
    // "play" yields CLOSE, not PLAY.
    return TextUtils.equals(value, PLAY.name()) ? PLAY : (TextUtils.equals(value, PAUSE.name()) ? PAUSE : (TextUtils.equals(value, STOP.name()) ? STOP : (TextUtils.equals(value, SEEKTO.name()) ? SEEKTO : (TextUtils.equals(value, NEXT.name()) ? NEXT : (TextUtils.equals(value, PREVIOUS.name()) ? PREVIOUS : (TextUtils.equals(value, SLEEP.name()) ? SLEEP : (TextUtils.equals(value, CLOSE.name()) ? CLOSE : (TextUtils.equals(value, RESUME.name()) ? RESUME : (TextUtils.equals(value, PLAY_PAUSE.name()) ? PLAY_PAUSE : (TextUtils.equals(value, FORCE_PLAY.name()) ? FORCE_PLAY : CLOSE))))))))));
  }
}
