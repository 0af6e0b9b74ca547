package com.galtetro.lite.player;

import android.app.Service;
import android.content.Context;
import android.media.MediaPlayer;

import com.galtetro.lite.api.GaltetroJobManager;
import com.galtetro.lite.api.RemoteControlImageJob;
import com.galtetro.lite.database.jobs.SavePlayingPositionJob;
import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.UserPreferences;
import com.galtetro.lite.playlist.PlayList;
import com.galtetro.lite.util.Log;
import com.galtetro.lite.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * Plays Audio tracks taken from the shared PlayList. mState is the last state passed to
 * changeState, and most commands check it before touching the MediaPlayer.
 */
public class AudioPlayer extends TrackPlayer<Audio> {

  private PlayerState mState;

  public AudioPlayer(Context context, Service service) {
    super(context, service);
  }

  @Override
  public void execute(Action action, Object... params) {
    switch (action) {
      case PLAY:
        play(false);
        break;
      case PLAY_PAUSE:
        // This is a toggle: paused resumes, playing pauses, and any other state starts the current
        // playlist audio.
        if (mState == PlayerState.PAUSE) {
          resume();
        } else if (mState == PlayerState.PLAYING) {
          pause();
        } else {
          play(false);
        }
        break;
      case FORCE_PLAY:
        // Stopping first saves the current position, then playback restarts without regard to the
        // listen-on-wifi preference.
        stop();
        play(true);
        break;
      case PAUSE:
        pause();
        break;
      case RESUME:
        resume();
        break;
      case STOP:
        stop();
        break;
      case SEEKTO:
        // params[0] must be an Integer in milliseconds, otherwise this throws.
        Integer msecs = (Integer) params[0];
        seekTo(msecs);
        break;
      case NEXT:
        next();
        break;
      case PREVIOUS:
        previous();
        break;
      case CLOSE:
        release();
        break;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {

    // State changes first, so listeners see COMPLETED before the playlist advances.
    changeState(PlayerState.COMPLETED);

    Audio audioToSave = PlayList.getInstance(mContext).getCurentAudio();
    MediaPlayer player = getMediaPlayer();
    // The saved position is the full duration. Nothing is saved when the duration is not positive.
    int msecs = player.getDuration();
    if (msecs > 0) {
      savePlayingPosition(audioToSave, msecs);
    }
    player.stop();
    releaseWifiLock();
    // The finished audio leaves the playlist before the next one starts.
    PlayList.getInstance(mContext).removeAudio(audioToSave);
    PlayList.getInstance(mContext).playNextAudio();
  }

  @Override
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

    changeState(PlayerState.ERROR);

    releaseWifiLock();
    MediaPlayer player = getMediaPlayer();

    // Only MEDIA_ERROR_UNKNOWN saves the position. Both branches then stop if playing, reset and
    // release.
    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
      int msecs = player.getCurrentPosition();
      if (msecs > 0) {
        savePlayingPosition(mCurrentTrack, msecs);
      }
      try {
        // isPlaying can throw IllegalStateException when the player is in an error state, hence
        // the catch.
        if (player.isPlaying()) {
          player.stop();
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      player.reset();
      release();
    } else {
      try {
        if (player.isPlaying()) {
          player.stop();
        }
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      player.reset();
      release();
    }
    // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
    return true;
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    Audio currentAudio = PlayList.getInstance(mContext).getCurentAudio();

    if (currentAudio.getStatus() == Audio.Status.DOWNLOADED) {
      // If the track is downloaded and started to play we send the status buffering
      // to update and reflect it in the UI
      PlayerStatus playerStatus = new PlayerStatus(currentAudio.getId(), PlayerState.BUFFERING, 100);
      EventBus.getDefault().post(playerStatus);
    }


    try {
      mediaPlayer.start();

      // Seeks to the saved position only when it lies strictly between 0 and the duration.
      // Otherwise playback starts from the beginning.
      int playposition = currentAudio.getPlayPosition();
      if (playposition > 0 && playposition < mediaPlayer.getDuration()) {
        mediaPlayer.seekTo(playposition);
      }
      changeState(PlayerState.PLAYING);
    } catch (IllegalStateException ise) {
      ise.printStackTrace();
      changeState(PlayerState.ERROR);
    }
  }

  /**
   * Resumes a paused playback or plays the current audio of the playlist
   *
   * @param forcePlay boolean to force start playback without taking care of the listen on wifi preference
   */
  private void play(boolean forcePlay) {
    // A paused player resumes instead of reloading. Nothing happens when there is no current audio
    // or it has no file.
    if (mState == PlayerState.PAUSE) {
      resume();
    } else {
      Audio audio = PlayList.getInstance(mContext).getCurentAudio();
      if (audio != null && audio.getFile() != null) {
        play(audio, forcePlay);
      }
    }
  }

  /**
   * Starts playback of an audio
   *
   * @param track the audio to start the playback
   */
  @Override
  public void play(Audio track, boolean forcePlay) {
    super.play(track, forcePlay);
    Log.d("Play audio: " + track.getId());
    onAudioChanged(track);

    String fileUrl = track.getFile();

    isForcePlayback = forcePlay;

    /* Check if the audio to listen is and URL and the preference to listen in wifi
     * then, delay the player until it changes to wifi */
    if (!forcePlay && fileUrl.startsWith("http") && !Utils.isWifiOn(mContext) && Utils.hasConnectivity(mContext)) {

      UserPreferences userPreferences = new UserPreferences(mContext);
      if (userPreferences.isListenWifi()) {

        // The track is kept while waiting for wifi, and the MediaPlayer is left untouched.
        mCurrentTrack = track;
        changeState(PlayerState.LISTEN_WIFI);

        return;
      }
    }
    // Resolve the link to listen to
    fileUrl = Utils.getListenLink(fileUrl);

    tryToGetAudioFocus();

    MediaPlayer mediaPlayer = getMediaPlayer();
    // reset returns the player to idle, the only state in which setDataSource is allowed.
    mediaPlayer.reset();
    changeState(PlayerState.INITIALIZED);

    try {
      mediaPlayer.setDataSource(fileUrl);
      mCurrentTrack = track;
      mediaPlayer.prepareAsync(); // prepare async to not block main thread
      // PREPARED is set as soon as preparation starts. Playback itself begins in onPrepared.
      changeState(PlayerState.PREPARED);
    } catch (Exception e) {
      e.printStackTrace();
      changeState(PlayerState.ERROR);
      return;
    }


    // The wifi lock is held only while streaming over http. Local files release it.
    if (fileUrl.startsWith("http")) {
      adquireWifiLock();
    } else {
      releaseWifiLock();
    }
  }

  @Override
  public void pause() {
    MediaPlayer mediaPlayer = getMediaPlayer();
    // Acts only while PLAYING, and saves the position before pausing.
    if (mState == PlayerState.PLAYING) {
      int msecs = mediaPlayer.getCurrentPosition();
      if (msecs > 0) {
        savePlayingPosition(mCurrentTrack, msecs);
      }
      try {
        mediaPlayer.pause();
        changeState(PlayerState.PAUSE);
        releaseWifiLock();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void resume() {
    MediaPlayer mediaPlayer = getMediaPlayer();
    Audio audio = PlayList.getInstance(mContext).getCurentAudio();
    // Acts only from PAUSE.
    if (mState == PlayerState.PAUSE) {
      try {
        mediaPlayer.start();
        changeState(PlayerState.PLAYING);

        if (audio != null && audio.getFile() != null) {
          if (audio.getFile().startsWith("http")) {
            adquireWifiLock();
          } else {
            releaseWifiLock();
          }
        }

      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void stop() {
    // Other states do nothing, so no position is saved and no state change is posted.
    if (mState == PlayerState.PLAYING || mState == PlayerState.PAUSE) {
      MediaPlayer mediaPlayer = getMediaPlayer();
      int msecs = mediaPlayer.getCurrentPosition();
      if (msecs > 0) {
        savePlayingPosition(mCurrentTrack, msecs);
      }
      try {
        mediaPlayer.stop();
        changeState(PlayerState.STOP);
        releaseWifiLock();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Move the play head to the specified position in milliseconds
   *
   * @param msecs the position in milliseconds to which the play head will be moved
   */
  @Override
  public void seekTo(int msecs) {
    MediaPlayer mediaPlayer = getMediaPlayer();
    // Positions outside (0, duration) are ignored. Duration is 0 unless PLAYING, PAUSE or STOP, so
    // every seek is ignored in other states.
    if (msecs > 0 && msecs < getAudioDuration()) {
      try {
        mediaPlayer.seekTo(msecs);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void next() {
    // no-op
  }

  @Override
  public void previous() {
    // no-op
  }

  /**
   * Retrieves the current position of the playback head
   *
   * @return the position of the playback head
   */
  @Override
  public int getCurrentPosition() {
    MediaPlayer mediaPlayer = getMediaPlayer();
    return mediaPlayer.getCurrentPosition();
  }

  /**
   * Retrieves the progress percent of the player from 0-100
   *
   * @return the progress of the playback
   */
  @Override
  public float getProgressPlayback() {
    float progress = 0;

    if (mState == PlayerState.PLAYING || mState == PlayerState.PAUSE || mState == PlayerState.STOP) {
      MediaPlayer mediaPlayer = getMediaPlayer();
      // For example, 30000 of 120000 ms gives 25.0.
      progress = ((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration()) * 100;
    }

    return progress;
  }

  /**
   * Return the current track id
   *
   * @return the current track id of the audio
   */
  @Override
  public long getCurrentAudioId() {
    long audioId = 0;
    if (mCurrentTrack != null) {
      audioId = mCurrentTrack.getId();
    }
    return audioId;
  }

  /**
   * Return the current track duration
   *
   * @return the current track duration of the audio
   */
  @Override
  public int getAudioDuration() {
    int duration = 0;

    if (mState == PlayerState.PLAYING || mState == PlayerState.PAUSE || mState == PlayerState.STOP) {
      MediaPlayer mediaPlayer = getMediaPlayer();
      duration = mediaPlayer.getDuration();
    }

    return duration;
  }

  @Override
  public PlayerState getState() {
    return mState;
  }

  @Override
  public IPlayer.Type getType() {
    return IPlayer.Type.AUDIO;
  }

  protected void onAudioChanged(Audio newAudio) {
    showRemoteControls(newAudio, false, false);
    showNotification(newAudio, true);
  }

  @Override
  protected void changeState(PlayerState newState) {

    // Audio focus is given up on STOP and COMPLETED. UNINITIALIZED forgets the track, so its
    // status carries id 0.
    if (newState == PlayerState.STOP || newState == PlayerState.COMPLETED) {
      giveUpAudioFocus();
    } else if (newState == PlayerState.UNINITIALIZED) {
      mCurrentTrack = null;
    }

    // mState is updated before posting, so subscribers calling getState see the new state.
    mState = newState;

    long currentAudioId = 0;
    if (mCurrentTrack != null) {
      currentAudioId = mCurrentTrack.getId();
    }
    PlayerStatus playerStatus = new PlayerStatus(currentAudioId, newState);
    EventBus.getDefault().post(playerStatus);

    changeRemoteControlState(newState);
    changeNotificationPlaybackControls(newState);
  }

  private void savePlayingPosition(Audio audio, int msecs) {
    // Saving is queued as a job instead of running on the caller's thread. The audio keeps the
    // position too, so the next play of it starts there.
    audio.setPlayPosition(msecs);
    SavePlayingPositionJob job = new SavePlayingPositionJob(mContext, audio, msecs);
    GaltetroJobManager.getInstance(mContext).addJob(job);
  }

  @Override
  protected void buildNotification(Audio currentAudio, boolean useTicker) {
    boolean hasNext = PlayList.getInstance(mContext).hasNext();
    boolean hasPrev = PlayList.getInstance(mContext).hasPrevious();
    mNotification.buildNotification(currentAudio.getTitle(), currentAudio.getChanneltitle(),
                                    currentAudio.getImage(), hasNext, hasPrev,
                                    !currentAudio.getImage().startsWith("http"), useTicker);
  }

  @Override
  protected void loadRemoteControlImage(Audio audio) {
    RemoteControlImageJob job = new RemoteControlImageJob(mContext, mRemoteControlClientCompat, audio.getImage());
    GaltetroJobManager.getInstance(mContext).addJob(job);
  }

}
