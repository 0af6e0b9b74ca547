/*
 * Lets player code show, hide or expand-check the sliding-up player panel and start playback of an
 * audio by id, without knowing the hosting screen.
 */
package com.galtetro.lite.player;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public interface PlayerContainer {
  void showPlayer();
  void hidePlayer();
  void playAudio(long audioId);
  boolean isPanelExpanded();
  SlidingUpPanelLayout getSlidingUpPanelLayout();
}
