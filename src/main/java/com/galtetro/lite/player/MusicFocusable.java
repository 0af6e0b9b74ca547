package com.galtetro.lite.player;

/**
 * Classes that want to respond to audio focus changes should implement this interface
 * and will then be notified of focus changes.
 */
public interface MusicFocusable {

  /** Called when we receive an Audio Focus notification: we regained focus. */
  public void onGainedAudioFocus();

  /**
   * Called when we receive an Audio Focus notification: we lost focus. If we
   * can duck (i.e. just lower the volume and keep playing), canDuck will be true, and you
   * can simply lower the volume. Otherwise, it will be false, and you can pause your
   * playback.
   */
  public void onLostAudioFocus(boolean canDuck);
}
