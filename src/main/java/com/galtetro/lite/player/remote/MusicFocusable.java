package com.galtetro.lite.player.remote;

/**
 * Receives audio focus changes; implementers decide how to react to a loss.
 */
public interface MusicFocusable {
	      /** Signals that audio focus was gained. */
	      public void onGainedAudioFocus();
	      /** Signals that audio focus was lost. */
	      public void onLostAudioFocus(boolean canDuck);
	}
