package com.galtetro.lite.player;

import com.galtetro.lite.model.Track;

/**
 * Common contract for players driven by Action commands. T is the kind of track accepted, and
 * getType reports the player kind.
 */
public interface IPlayer<T extends Track> {

  enum Type {
    AUDIO, RADIO, UNKNOWN
  }

  /**
   * Starts the playback of an audio track
   *
   * @param track the audio track that will be played
   * @param forcePlayback boolean to start playback without taking care of the listen on wifi preference
   */
  void play(T track, boolean forcePlayback);

  /**
   * Pause the playback of the audio
   */
  void pause();

  /**
   * Resume the playback after a pause
   */
  void resume();

  /**
   * Stops the playback of the audio
   */
  void stop();

  /**
   * Move the play head to the specified position in milliseconds
   *
   * @param msecs the position in milliseconds to which the play head will be moved
   */
  void seekTo(int msecs);

  /**
   * Starts the playback of the next audio in the list
   */
  void next();

  /**
   * Starts the playback of the previous audio in the list
   */
  void previous();

  /**
   * Retrieves the current position of the playback head
   *
   * @return the position of the playback head
   */
  int getCurrentPosition();

  /**
   * Retrieves the progress percent of the player from 0-100
   *
   * @return the progress of the playback
   */
  float getProgressPlayback();

  /**
   * Return the current track id
   *
   * @return the current track id of the audio
   */
  long getCurrentAudioId();

  /**
   * Return the current track duration
   *
   * @return the current track duration of the audio
   */
  int getAudioDuration();

  /**
   * Retrieves the state of the player
   *
   * @return the current player state
   */
  PlayerState getState();

  /**
   * Method used to do any action
   *
   * @param action action used to execute
   * @param args   arguments for the action
   */
  void execute(Action action, Object... args);

  /**
   * Release resources
   */
  void release();

  /**
   * Getter for the type of the player
   *
   * @return the type of the player
   */
  Type getType();

}
