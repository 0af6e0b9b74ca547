/*
 * Single process-wide entry point the UI uses to drive playback. Audio requests first go to the
 * playlist singleton. Then, if a container has been attached through setPlayerContainer, they go
 * to that container by audio id. All other audio and radio commands go as actions to static
 * PlayerService helpers, using the context kept from the first instance creation. The status
 * getters read straight from PlayerService. initializeInstance must run, directly or through
 * getInstance, before any instance method is used.
 */
package com.galtetro.lite.player;

import android.content.Context;

import com.galtetro.lite.model.Audio;
import com.galtetro.lite.model.Radio;
import com.galtetro.lite.playlist.PlayList;
import com.galtetro.lite.service.PlayerService;
import com.galtetro.lite.util.Log;

/**
 * Es el único punto de acceso al Player, al igual que PlayList es el único
 * punto de acceso a la lista de reproducción.
 */
public class PlayerManager {

	/**
	 * Created once. Later calls with a different context still get the instance built with the
	 * first one.
	 */
	private static PlayerManager sInstance = null;

	/**
	 * May be null, and then the audio play methods only update the playlist.
	 */
	private PlayerContainer mPlayerContainer;
	private Context mContext;

	private PlayerManager(Context context) {
		mContext = context;
	}

	/**
	 * Initialization singleton instance.
	 */
	public static void initializeInstance(Context context) {
	    if (sInstance == null) {
	        synchronized (PlayerManager.class) {
	            // Checked again inside the lock so that two threads racing past the first check
	            // create only one instance.
	            if (sInstance == null) {
	               sInstance = new PlayerManager(context);
	            }
	        }
	    }
	}

	/**
	 * Get instance for use.
	 */
	public static PlayerManager getInstance(Context context) {
	    // Double check to be sure is created
	    if (sInstance == null) {
	    	initializeInstance(context);
	    }
	    return sInstance;
	}

	public PlayerContainer getPlayerContainer() {
		return mPlayerContainer;
	}

	public void setPlayerContainer(PlayerContainer playerContainer) {
		Log.d("SET PLAYER CONTAINER: " + (playerContainer != null));
		mPlayerContainer = playerContainer;
	}


	public void playAudio(Context context, Audio audio) {
		PlayList.getInstance(context).playAudio(audio);
		if (mPlayerContainer != null)
			mPlayerContainer.playAudio(audio.getId());
	}

	/**
	 * Like playAudio, but passes true to the playlist as the second argument. The container call
	 * is the same.
	 */
	public void forceAudioPlayback(Context context, Audio audio) {
		PlayList.getInstance(context).playAudio(audio, true);
		if (mPlayerContainer != null) 
			mPlayerContainer.playAudio(audio.getId());	
	}
	
	public void togglePlayPause() {
		PlayerService.executeAudioAction(mContext, Action.PLAY_PAUSE);
	}

	public void pause() {	
		PlayerService.executeAudioAction(mContext, Action.PAUSE);
	}

	public void seekTo(final int position) {
		PlayerService.executeAudioAction(mContext, Action.SEEKTO, position);
	}

	public void sleep(final int msecs) {
		PlayerService.executeAudioAction(mContext, Action.SLEEP, msecs);
	}

	public void play(Radio radio) {
		PlayerService.executeRadioAction(mContext, Action.PLAY, radio);
	}

	public void togglePlayPause(Radio radio) {
		PlayerService.executeRadioAction(mContext, Action.PLAY_PAUSE, radio);
	}

	public void pause(Radio radio) {
		PlayerService.executeRadioAction(mContext, Action.PAUSE, radio);
	}

	public void stop(Radio radio) {
		PlayerService.executeRadioAction(mContext, Action.STOP, radio);
	}

	public int getPlaybackProgress(long audioId) {
		return PlayerService.getPlaybackProgress(audioId);
	}

	public int getAudioDuration(long audioId) {
		return PlayerService.getAudioDuration(audioId);
	}

	public PlayerState getPlayerState() {
		return PlayerService.getPlayerState();
	}

	public RadioStatus getRadioStatus() {
		return PlayerService.getRadioStatus();
	}


}
